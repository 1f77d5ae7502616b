/*
 * Reports network-style monitoring records through one lazily created MonitorService. monitor() is
 * the entry point: it checks that NVGlobal is initialized, turns the optional JSON extras into a
 * string and sends one pv4 record to the shared service. monitorService() builds that service once
 * under a class lock, and the service derives each record's command from a URL through getCommand.
 */
package com.meituan.android.risk.mapi.monitor.report;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;

public class RaptorMonitorUtil {
    private static final String TAG = "RaptorMonitorUtil";
    private static String type = "";
    private static String action = "";
    private static final int defaultBodySize = 10;
    private static final int TUNNEL_HTTPS = 8;
    /**
     * Volatile so the double-checked creation in monitorService hands other threads a fully built
     * instance.
     */
    private static volatile MonitorService sMonitorService;

    /**
     * Returns the MonitorService to report error, normal info
     */
    public static MonitorService monitorService() {
        try {
            if (null == sMonitorService) {
                synchronized (RaptorMonitorUtil.class) {
                    if (null == sMonitorService) {
                        sMonitorService = new BaseMonitorService(NVGlobal.context(), NVGlobal.appId()) {

                            @Override
                            protected String getUnionid() {
                                return NVGlobal.unionid();
                            }

                            @Override
                            public String getCommand(String url) {
                                return RaptorMonitorUtil.getCommand(url);
                            }
                        };
                    }
                }
            }
            return sMonitorService;
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Reached only when construction throws; callers then get null.
        return null;
    }

    private static String getCommand(String url) {
        try {
            URL u = new URL(url);
            return u.getHost() + u.getPath();
        } catch (MalformedURLException e) {
        }
        return "";
    }

    public static void monitor(String command, int responseCode, int time, JsonObject jsonObject, int errorType) {
        try {
            if (!NVGlobal.isInit()) {
                return;
            }
            String value = null;
            if (jsonObject != null) {
                value = jsonObject.toString();
            }
            long now = System.currentTimeMillis();
            // The record carries the current time, the fixed TUNNEL_HTTPS value and
            // defaultBodySize twice. Any exception, including one from a null service, is
            // swallowed so a failed report does not reach the caller.
            monitorService().pv4(now, command, 0, TUNNEL_HTTPS, responseCode, defaultBodySize
                    , defaultBodySize, time, null, value, errorType);
        } catch (Exception e) {
        }
    }
}
