/*
 * Writes risk-module log lines. Each trace call prefixes the tag with LOG_PREFIX and prints to
 * logcat at error level only while enableDebug is true. When writeLog is true, it also writes the
 * tag and message as one line to Logan at level 3.
 */
package com.meituan.android.risk.mtretrofit.monitor.log;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dianping.networklog.Logan;

public class LogTracker {

    private static final String LOG_PREFIX = "【RISK】MT--";

    // 是否是debug
    private static boolean enableDebug = false;

    private static boolean isDebug() {
        return enableDebug;
    }

    // writeLog是指是否需要写日志
    public static void trace(@NonNull String tag, @NonNull String msg,boolean writeLog) {
        if (isDebug()) {
            Log.e(LOG_PREFIX + tag, msg);
        }
        if(!writeLog){
            return;
        }
        Logan.w(LOG_PREFIX + tag + " " + msg, 3);
    }

    public static void trace(@NonNull String tag, @NonNull String msg, @NonNull Throwable throwable,boolean writeLog) {
        if (isDebug()) {
            Log.e(LOG_PREFIX + tag, msg + ", throwable = " + throwable.getMessage());
        }
        if(!writeLog){
            return;
        }
        // Only the throwable's message is kept, not its stack trace, so a throwable with no
        // message appends the text "null".
        Logan.w(LOG_PREFIX + tag + " " + msg + ", throwable = " + throwable.getMessage(), 3);
    }

}
