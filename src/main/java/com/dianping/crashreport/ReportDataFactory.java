package com.dianping.crashreport;

import com.dianping.crashreport.init.BaseCrashReportData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds a crash report: the header JSON (type, app, thread, reason, time, user facts, uuid) that
 * is uploaded, and the full content (header, visited schemas, stack) that is logged and backed up.
 */
public class ReportDataFactory {

    public static JSONObject buildCrashHeader(int crashType, BaseCrashReportData data, String threadName, String reason)
            throws JSONException {
        JSONObject header = new JSONObject();
        header.put("crashType", crashType);
        header.put("appId", data.getAppId());
        header.put("debug", data.isDebug());
        header.put("thread", threadName == null ? "" : threadName);
        header.put("reason", reason == null ? "" : reason);
        header.put("time", System.currentTimeMillis());
        JSONObject userInfo = data.getUserInfo();
        if (userInfo != null) {
            Iterator<String> keys = userInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                header.put(key, userInfo.opt(key));
            }
        }
        return header;
    }

    public static void setUuid(JSONObject header, String uuid) throws JSONException {
        header.put("uuid", uuid);
    }

    public static String buildCrashContent(BaseCrashReportData data, JSONObject header, String errorDetail) {
        return header.toString() + "\n" + data.getSchemas() + "\n" + errorDetail;
    }
}
