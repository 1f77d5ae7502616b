package com.dianping.nvtunnelkit.logger;

import android.util.Log;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;

/**
 * Tunnel kit log: d() goes to logcat in debug mode, shark() always goes to Logan (type 4, the
 * network log) and to logcat in debug mode.
 */
public class Logger {

    private static final int SHARK_LOGAN_TYPE = 4;

    public static boolean isLoggable() {
        return NVGlobal.debug();
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) {
            Log.d(LogTagUtils.logTag(tag), msg);
        }
    }

    public static void shark(String tag, String msg) {
        d(tag, msg);
        Logan.w(LogTagUtils.logTag(tag) + " " + msg, SHARK_LOGAN_TYPE);
    }

    public static void shark(String tag, Throwable t) {
        shark(tag, Log.getStackTraceString(t));
    }

    public static void shark(String tag, String msg, Throwable t) {
        shark(tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void shark(Throwable t) {
        shark(LogTagUtils.TAG_DEFAULT, Log.getStackTraceString(t));
    }
}
