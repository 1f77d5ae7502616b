/*
 * Reads and writes strings in one private preferences file. putString uses apply, so reads see the
 * new value at once while it reaches disk in the background.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.content.Context;

/**
 * The Bluetooth server's own SharedPreferences file.
 */
public class BluetoothServerPreferencesUtils {
    private static final String NAME = "com.dianping.bluetoothserver";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
