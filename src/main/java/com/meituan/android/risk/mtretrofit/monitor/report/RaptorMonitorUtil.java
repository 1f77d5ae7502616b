/*
 * Sends monitoring records through a lazily created, process-wide MonitorService. The first
 * monitorService call builds the service, wired to NVGlobal's context, app id and unionid and to
 * getCommand, which reduces a URL to host plus path. monitor sends a record only after NVGlobal
 * reports it is initialised, and it swallows any exception so reporting problems do not reach the
 * caller.
 */
package com.meituan.android.risk.mtretrofit.monitor.report;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;

public class RaptorMonitorUtil {

    private static volatile MonitorService sMonitorService;
    private static final int defaultBodySize = 10;
    private static String action = "";
    private static String type = "";
    private static final String TAG = "RaptorMonitorUtil";

    private static final int TUNNEL_HTTPS = 8;

    public RaptorMonitorUtil() {
    }

    private static String getCommand(String url) {
        try {
            URL temp = new URL(url);
            return temp.getHost() + temp.getPath();
        } catch (MalformedURLException e) {
        }
        return "";
    }

    public static void monitor(String biz, int status, int requireType, JsonObject info, int samp) {
        try {
            if(NVGlobal.isInit()){
                final String infoStr =  info != null ? info.toString() : null;
                // The tunnel is fixed at 8 and both size arguments at 10, so only biz, status,
                // requireType, info and samp change between calls.
                monitorService().pv4(System.currentTimeMillis(), biz, 0, TUNNEL_HTTPS, status, defaultBodySize, defaultBodySize, requireType,null,infoStr,samp);

            }
        } catch (Exception e) {
        }
    }

    public static MonitorService monitorService(){
        try {
            // Double-checked locking: because the field is volatile, the unlocked first read sees
            // either null or a fully constructed service.
            if (sMonitorService == null) {
                synchronized (RaptorMonitorUtil.class) {
                    if (sMonitorService == null) {
                        sMonitorService = new BaseMonitorService(NVGlobal.context(), NVGlobal.appId()) {
                            @Override
                            protected String getUnionid() {
                                return NVGlobal.unionid();
                            }

                            @Override
                            public String getCommand(String str) {
                                return RaptorMonitorUtil.getCommand(str);
                            }
                        };
                    }
                }
            }
            return sMonitorService;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if construction threw, so the field stays null and the next call tries
        // again; monitor's own catch absorbs the resulting null dereference.
        return null;
    }
}
