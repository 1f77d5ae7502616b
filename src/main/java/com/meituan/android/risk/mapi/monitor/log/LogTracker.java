/*
 * Writes tagged risk log messages, each prefixed with LOG_PREFIX plus the tag. When the debug flag
 * is on, a message goes to the Android error log, and when isSave is true it is also written to
 * Logan, passing 3.
 */
package com.meituan.android.risk.mapi.monitor.log;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dianping.networklog.Logan;

public class LogTracker {

    private static final String LOG_PREFIX = "【RISK】MAPI-- ";

    /**
     * Starts false and only controls the Logcat echo; the Logan write depends on isSave alone.
     */
    private static boolean enableDebug;

    private static boolean isDebug() {
        return enableDebug;
    }


    public static void trace(@NonNull String tag, @NonNull String msg, boolean isSave) {
        if (isDebug()) {
            Log.e(LOG_PREFIX + tag, msg);
        }
        if (!isSave) return;
        Logan.w(LOG_PREFIX + tag + " " + msg, 3);
    }

    public static void trace(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr, boolean isSave) {
        if (isDebug()) {
            // Only tr.getMessage() is appended, so the stack trace is not logged.
            Log.e(LOG_PREFIX + tag, msg + ", throwable = " + tr.getMessage());
        }
        if (!isSave) return;
        Logan.w(LOG_PREFIX + tag + " " + msg + ", throwable = " + tr.getMessage(), 3);
    }

}
