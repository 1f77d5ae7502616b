// Stand-in for the code-log SDK (com.dianping.codelog.NovaCodeLog): the records go to logcat, tagged
// with the app id and union id the app supplied, instead of to the log server.
package com.dianping.codelog;

import android.content.Context;
import android.util.Log;

public final class NovaCodeLog {
    private static final String TAG = "NovaCodeLog";
    private static Context applicationContext;
    private static IExtraLogInfo extraLogInfo;

    private NovaCodeLog() {
    }

    public static void init(Context context, IExtraLogInfo info) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        extraLogInfo = info;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void i(Class<?> clazz, String msg) {
        Log.i(TAG, line(clazz, null, msg));
    }

    public static void i(Class<?> clazz, String category, String msg) {
        Log.i(TAG, line(clazz, category, msg));
    }

    public static void e(Class<?> clazz, String msg) {
        Log.e(TAG, line(clazz, null, msg));
    }

    public static void e(Class<?> clazz, String category, String msg) {
        Log.e(TAG, line(clazz, category, msg));
    }

    private static String line(Class<?> clazz, String category, String msg) {
        StringBuilder sb = new StringBuilder();
        if (extraLogInfo != null) {
            sb.append('[').append(extraLogInfo.getAppId()).append(' ').append(extraLogInfo.getUnionId()).append("] ");
        }
        sb.append(clazz == null ? "" : clazz.getSimpleName());
        if (category != null) {
            sb.append(' ').append(category);
        }
        return sb.append(": ").append(msg).toString();
    }
}
