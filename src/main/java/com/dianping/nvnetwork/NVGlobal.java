package com.dianping.nvnetwork;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dianping.monitor.MonitorService;

/**
 * Process-wide settings of the network layer, filled once by init at application start.
 */
public class NVGlobal {

    public interface UnionidCallback {
        String unionid();
    }

    private static Context context;
    private static int appId;
    private static int wnsId;
    private static String channel;
    private static UnionidCallback unionidCallback;
    private static volatile boolean init;
    static long initTimeStamp;
    private static volatile boolean debug;
    private static volatile boolean backgroundMode;
    private static String debugTunnelIP;
    private static int debugTunnelPort;
    private static volatile int debugErrorPercent;
    private static volatile int debugDelay;
    private static volatile int forceTunnel = -1;

    public static synchronized void init(Context ctx, int appId, int wnsId, String channel, UnionidCallback callback) {
        if (init) {
            return;
        }
        NVGlobal.context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        NVGlobal.appId = appId;
        NVGlobal.wnsId = wnsId;
        NVGlobal.channel = channel;
        NVGlobal.unionidCallback = callback;
        NVGlobal.initTimeStamp = System.currentTimeMillis();
        init = true;
    }

    public static boolean isInit() {
        return init;
    }

    public static Context context() {
        return context;
    }

    public static int appId() {
        return appId;
    }

    public static String unionid() {
        return unionidCallback == null ? null : unionidCallback.unionid();
    }

    public static String appVersion() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The monitor of network calls. The app hands none to the network layer, so there is none and
     * callers skip their reports.
     */
    public static MonitorService monitorService() {
        return null;
    }

    public static boolean debug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        NVGlobal.debug = debug;
    }

    /**
     * Points the long-link tunnel at a debug address; null and 0 clear it. Requests here go over
     * plain HTTP, so the address is only kept for the tunnel.
     */
    public static void debugTunnelAddress(String ip, int port) {
        debugTunnelIP = ip;
        debugTunnelPort = port;
    }

    /**
     * Makes this share (0-100) of requests fail without being sent.
     */
    public static void debugErrorPercent(int percent) {
        debugErrorPercent = percent;
    }

    public static int debugErrorPercent() {
        return debugErrorPercent;
    }

    /**
     * Holds every request back this many milliseconds before it is sent.
     */
    public static void debugDelay(int delay) {
        debugDelay = delay;
    }

    public static int debugDelay() {
        return debugDelay;
    }

    /**
     * Sends requests only over this tunnel (a Response.TUNNEL_* value); -1 lets the layer choose.
     */
    public static void setForceTunnel(int tunnel) {
        forceTunnel = tunnel;
    }

    public static int forceTunnel() {
        return forceTunnel;
    }

    public static void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }
}
