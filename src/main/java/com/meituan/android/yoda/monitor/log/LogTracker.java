/*
 * Writes tagged diagnostic messages to two sinks: logcat at error level when the static debug flag
 * is set, and Logan via Logan.w with type 3 when the caller passes saveToFile. Both overloads
 * prefix the tag with LOG_PREFIX, and the throwable overload appends only the throwable's message,
 * not its stack trace.
 */
package com.meituan.android.yoda.monitor.log;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dianping.networklog.Logan;

public class LogTracker {

    private static final String LOG_PREFIX = "【YODA】";
    private static boolean enableDebug;

    private static boolean isDebug() {
        return enableDebug;
    }

    public static void trace(@NonNull String logTag, @NonNull String log, boolean saveToFile) {
        if (isDebug()) {
            Log.e(LOG_PREFIX + logTag, log);
        }

        if (!saveToFile) {
            return;
        }
        Logan.w(LOG_PREFIX + logTag + " " + log, 3);
    }

    public static void trace(@NonNull String logTag, @NonNull String log, @NonNull Throwable throwable, boolean saveToFile) {
        if (isDebug()) {
            Log.e(LOG_PREFIX + logTag, log + ", throwable = " + throwable.getMessage());
        }

        if (!saveToFile) {
            return;
        }
        Logan.w(LOG_PREFIX + logTag + " " + log + ", throwable = " + throwable.getMessage(), 3);
    }
}
