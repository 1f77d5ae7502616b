package com.dianping.crashreport.init;

import org.json.JSONObject;

/**
 * What the app tells the crash reporter about itself: user facts, the pages (schemas) visited,
 * its app id and whether it is a debug build.
 */
public abstract class BaseCrashReportData {

    public abstract JSONObject getUserInfo();

    public abstract String getSchemas();

    public abstract String getAppId();

    public abstract boolean isDebug();
}
