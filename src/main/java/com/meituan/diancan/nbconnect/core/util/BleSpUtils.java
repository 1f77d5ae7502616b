/*
 * Static string get and put on a private SharedPreferences file, using the Context held by NBLog.
 */
package com.meituan.diancan.nbconnect.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.diancan.nbconnect.core.NBLog;

/**
 * 蓝牙相关的本地记录 (保存的设备地址)
 */
public class BleSpUtils {
    private static final String SP_NAME = "nbconnect_ble";

    private static SharedPreferences sp() {
        Context context = NBLog.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = sp();
        // Before NBLog.init there is no Context, so getString returns defValue and putString drops
        // the value.
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply commits asynchronously, but an immediate getString already sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }
}
