/*
 * Policy hooks per crash type: rate limit, on/off switch, and debug endpoint choice.
 */
package com.dianping.crashreport;

import android.app.Application;

public interface Strategy {

  boolean needReport(int crashType, boolean isDebug, Application application);

  boolean isSwitcherOn(int crashType);

  boolean isReportDebugIndividually(int crashType);
}
