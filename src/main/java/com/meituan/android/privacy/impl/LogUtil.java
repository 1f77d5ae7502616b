package com.meituan.android.privacy.impl;

import android.util.Log;

import com.meituan.android.privacy.impl.monitor.PrivacyMonitor;
import com.meituan.android.privacy.interfaces.monitor.PermissionMonitorRecord;

/**
 * The privacy layer's log: plain messages to logcat, permission records to the monitor.
 */
public class LogUtil {

    private static final String TAG = "PrivacyImpl";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(PermissionMonitorRecord record) {
        PrivacyMonitor.getInstance().log(record);
    }
}
