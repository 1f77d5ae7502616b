/*
 * Reports API outcomes to a lazily built BaseMonitorService. The seven-argument monitor() packs
 * request details into a JSON object and hands it to the four-argument form, which posts it with
 * the current wall-clock time.
 */
package com.meituan.android.yoda.monitor.report;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.JsonObject;
import com.meituan.android.yoda.bean.YodaResult;

/**
 * Sends the SDK's monitor points (a command, its status code and time) to the monitor service.
 * Nothing is sent before NVGlobal is set up; failures are dropped.
 */
public class CatMonitorUtil {
    private static final int TUNNEL_HTTPS = 8;
    private static final int BODY_SIZE = 10;

    private static volatile MonitorService sMonitorService;

    /**
     * Any Exception while reporting is swallowed, so a monitor failure does not reach the caller.
     */
    public static void monitor(String command, int code, int time, JsonObject customInfo) {
        try {
            // Checked first because the service is built from NVGlobal's context and app id.
            if (NVGlobal.isInit() && monitorService() != null) {
                monitorService().pv4(System.currentTimeMillis(), command, 0, TUNNEL_HTTPS, code, BODY_SIZE, BODY_SIZE, time,
                        null, customInfo != null ? customInfo.toString() : null, 100);
            }
        } catch (Exception e) {
        }
    }

    public static void monitor(String apiName, int status, int errorType, int requestTime, int dataTrafficInBytes,
                               YodaResult result, String requestCode) {
        JsonObject info = new JsonObject();
        // A null request code is sent as an empty string.
        info.addProperty("requestCode", requestCode == null ? "" : requestCode);
        info.addProperty("errorType", errorType);
        info.addProperty("dataTraffic", dataTrafficInBytes);
        if (result != null && result.data != null) {
            // String.valueOf turns a missing category into the text "null".
            info.addProperty("category", String.valueOf(result.data.get("category")));
        }
        monitor(apiName, status, requestTime, info);
    }

    /**
     * Double-checked locking: the volatile field and the class lock make concurrent first calls
     * share one service.
     */
    private static MonitorService monitorService() {
        if (sMonitorService == null) {
            synchronized (CatMonitorUtil.class) {
                if (sMonitorService == null) {
                    sMonitorService = new BaseMonitorService(NVGlobal.context(), NVGlobal.appId()) {
                        @Override
                        protected String getUnionid() {
                            return NVGlobal.unionid();
                        }
                    };
                }
            }
        }
        return sMonitorService;
    }
}
