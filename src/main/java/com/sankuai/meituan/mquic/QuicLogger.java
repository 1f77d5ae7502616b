/*
 * Routes QUIC log lines, prefixing every tag with QUIC/. log and debugNetLog emit only when
 * LOG_DEBUG is set. mquic always writes to the Logan store under type 44 with the caller's thread
 * id, and also to the debug logger when that logger reports itself loggable.
 */
package com.sankuai.meituan.mquic;

import com.dianping.networklog.Logan;
import com.dianping.nvtunnelkit.logger.Logger;

class QuicLogger {
    private final static int QUIC_LOGAN_TYPE = 44;

    static boolean LOG_DEBUG = false;

    private static String wrapTag(String tag) {
        return "QUIC" + "/" + tag;
    }

    public static void log(String tag, String msg) {
        if (!LOG_DEBUG) {
            return;
        }
        Logger.d(wrapTag(tag), msg);
    }

    /**
     * Any exception from either logger is swallowed, so a logging failure never reaches the
     * caller.
     */
    public static void mquic(String tag, String msg) {
        try {
            tag = wrapTag(tag);
            if (Logger.isLoggable()) {
                Logger.d(tag, msg);
            }
            // 添加log到logan
            Logan.w(String.format("%s %s", tag, logWrapperThreadInfo(msg)), QUIC_LOGAN_TYPE);
        } catch (Exception e) {

        }
    }

    /**
     * 加入当前的线程id信息
     */
    private static String logWrapperThreadInfo(String msg) {
        String threadInfo = "tid: " + Thread.currentThread().getId();
        return "[" + threadInfo + "] --> " + msg;
    }

    /**
     * 加入当前的线程tid信息
     */
    private static String logWrapperTidInfo(String msg) {
        // Uses the kernel thread id from Process.myTid, unlike logWrapperThreadInfo, which uses
        // the Java thread id.
        String tidInfo = "nTid: " + android.os.Process.myTid();
        return "[" + tidInfo + "]: " + msg;
    }

    public static void debugNetLog(String msg) {
        if (!LOG_DEBUG) {
            return;
        }
        Logger.shark("QUIC-NET", logWrapperTidInfo(msg));
    }
}
