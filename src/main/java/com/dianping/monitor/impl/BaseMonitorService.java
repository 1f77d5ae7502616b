/*
 * pv3 forwards to pv4 with no extend, and pv4 writes one line through BLog.cat_log with the call
 * time and response time. The subclass supplies the union id on every call. A non-null one is kept
 * in a static field shared by all instances, so getUnionId returns the latest one from any
 * service. getCommand returns the URL unchanged unless a subclass overrides it.
 */
package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.BLog;
import com.dianping.monitor.MonitorService;

/**
 * Monitor of network calls: each call is written to the network log with the app id and the
 * subclass's union id.
 */
public abstract class BaseMonitorService implements MonitorService {
    public static boolean DEBUG = false;

    /**
     * volatile because pv4 may run on any thread while getUnionId reads from another.
     */
    private static volatile String sUnionId;

    protected final Context context;
    protected final int appId;

    public BaseMonitorService(Context context, int appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * The union id last given by any monitor service.
     */
    public static String getUnionId() {
        return sUnionId;
    }

    protected abstract String getUnionid();

    public String getCommand(String url) {
        return url;
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, int samplingRate) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, samplingRate);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, String extend, int samplingRate) {
        String unionId = getUnionid();
        // A null id keeps the last known one, though this line still logs "null".
        if (unionId != null) {
            sUnionId = unionId;
        }
        BLog.cat_log("pv app=" + appId + " unionId=" + unionId + " cmd=" + getCommand(command)
                        + " network=" + network + " tunnel=" + tunnel + " code=" + code
                        + " req=" + requestBytes + " resp=" + responseBytes + " time=" + responseTime
                        + (extend == null ? "" : " extend=" + extend),
                time, responseTime, false);
    }
}
