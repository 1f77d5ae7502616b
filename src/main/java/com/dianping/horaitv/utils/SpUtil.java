/*
 * Wraps one private SharedPreferences file named by SP_NAME. Each call fetches it through the same
 * helper, and object values are stored as JSON strings through GsonUtil.
 */
package com.dianping.horaitv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file. Objects are stored as Gson JSON.
 */
public class SpUtil {

    private static final String SP_NAME = "horaitv_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value even before it is saved.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored under another type throws ClassCastException, so keep one
        // type per key.
        return sp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return sp(context).getFloat(key, defValue);
    }

    /**
     * A null object removes the key.
     */
    public static void putObject(Context context, String key, Object value) {
        // Relies on Editor.putString treating null like remove.
        putString(context, key, value == null ? null : GsonUtil.GsonString(value));
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static Object getObject(Context context, String key, Class<?> clazz) {
        // The caller casts the result to clazz. A stored string that is not valid JSON for clazz
        // makes Gson throw.
        return GsonUtil.GsonToBean(getString(context, key, null), clazz);
    }
}
