/*
 * A single process-wide instance (newInstance always returns the same object) holds the values in
 * a ConcurrentHashMap. Every write goes through put, which updates memory and then, once prefs is
 * set, saves the value with an asynchronous apply. saveConfigInfo flattens a config object into
 * that map and then notifies the one registered CallBackConfigInfo, and compareConfigVersion reads
 * back the version that saveConfigInfo stored.
 */
package com.dianping.logreportswitcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The switch config: a JSON object whose members are stored under their own names (booleans for
 * switches, strings such as "metric_sample_config_key", numbers such as "cfg_req_interval_key"),
 * with its "version" under "config_version_key". Kept in memory and, once initLocalInfo gave a
 * context, in the preferences "log_report_switcher".
 */
public class MemoryUtils {
    private static final MemoryUtils INSTANCE = new MemoryUtils();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private volatile SharedPreferences prefs;
    private volatile LogReportSwitcher.CallBackConfigInfo callBack;

    public static MemoryUtils newInstance() {
        return INSTANCE;
    }

    public void initLocalInfo(Context context) {
        prefs = context.getSharedPreferences("log_report_switcher", Context.MODE_PRIVATE);
        // Stored entries overwrite any in-memory value with the same key. Values written before
        // this call were never saved to the preferences and are not saved now.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() != null) {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        Object v = values.get(key);
        // A value of another type, such as the string "true", gives the default.
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public String getStringValue(String key) {
        Object v = values.get(key);
        // Numbers and booleans come back as text, for example 3L gives "3".
        return v == null ? null : String.valueOf(v);
    }

    public long getLongValue(String key) {
        return getLongValue(key, 0);
    }

    public long getLongValue(String key, long defaultValue) {
        Object v = values.get(key);
        // Only a Number counts, so a stored string "5" gives the default.
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    /**
     * Positive when the given config's version is newer than the stored one.
     */
    public int compareConfigVersion(String json) throws JSONException {
        // A missing version counts as 0. A stored version that is not a number also counts as 0,
        // so stored "3" and next 5 give a positive result.
        long next = new JSONObject(json).optLong("version", 0);
        String stored = getStringValue("config_version_key");
        long current = 0;
        try {
            current = stored == null ? 0 : Long.parseLong(stored);
        } catch (NumberFormatException ignored) {
        }
        return Long.compare(next, current);
    }

    public void saveConfigModifyKey() {
        put("config_modified_time_key", System.currentTimeMillis());
    }

    public void saveConfigInfo(String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = config.get(key);
            if (key.equals("version")) {
                // The version is stored as a string, and compareConfigVersion parses it back.
                put("config_version_key", String.valueOf(v));
            } else if (v instanceof Boolean || v instanceof Number) {
                // Every number is narrowed to a long so that put saves it with putLong: Integer 30
                // becomes 30L, and Double 1.5 becomes 1.
                put(key, v instanceof Number && !(v instanceof Long) ? ((Number) v).longValue() : v);
            } else {
                // Nested objects and arrays are stored as their JSON text, and a JSON null as
                // "null".
                put(key, String.valueOf(v));
            }
        }
        // The volatile field is read once, so a concurrent setCallBackConfigInfo cannot change it
        // between the null check and the call.
        LogReportSwitcher.CallBackConfigInfo cb = callBack;
        if (cb != null) {
            cb.onCallBackConifigInfoLisenter(json);
        }
    }

    public void setCallBackConfigInfo(LogReportSwitcher.CallBackConfigInfo configInfo) {
        callBack = configInfo;
    }

    private void put(String key, Object value) {
        values.put(key, value);
        // The same single read of a volatile field: writes made before initLocalInfo stay in
        // memory only.
        SharedPreferences p = prefs;
        if (p == null) {
            return;
        }
        SharedPreferences.Editor editor = p.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Values that are neither Boolean nor Long, such as strings, are saved as text.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
