package com.dianping.edmobile.bluetoothserver.utils;

import android.util.Log;

/**
 * Debug log of the Bluetooth server: d() with no text logs the calling method.
 */
public class PrinterLog {
    private static final String TAG = "BluetoothServer";

    public static void d() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        d(trace.length > 3 ? trace[3].getClassName() + "." + trace[3].getMethodName() : "");
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
