/*
 * Always sends debug builds to the debug endpoint.
 */
package com.dianping.crashreport;

public class DebugStrategy extends DefaultStrategy {
  @Override
  public boolean isReportDebugIndividually(int crashType) {
    return true;
  }
}
