/*
 * Process-wide logging singleton that also holds the Context used by the SharedPreferences stores.
 * init must run before DeviceSPDataSource or BleSpUtils can read or write anything, because both
 * skip their work while getContext returns null.
 */
package com.meituan.diancan.nbconnect.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 连接库的日志, 调试模式才输出 d
 */
public class NBLog {
    private static final String TAG = "NBConnect";
    private static final NBLog INSTANCE = new NBLog();
    private Context context;
    private boolean isDebug;

    public static NBLog getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean isDebug) {
        // Keeps the application context when there is one, so the singleton does not hold on to a
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.isDebug = isDebug;
    }

    /**
     * init 时传入的 Application, 设备记录存于它的 SharedPreferences
     */
    public Context getContext() {
        return context;
    }

    public void d(String... messages) {
        if (isDebug) {
            // Joins the parts with single spaces, so d("a", "b") logs "a b".
            Log.d(TAG, TextUtils.join(" ", messages));
        }
    }

    public void e(String message) {
        Log.e(TAG, message);
    }

    public void e(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }
}
