/*
 * Sends the library's diagnostics two ways. Plain messages go to Logcat only when
 * IPCManager.isDebug() is true, tagged with the current process name and thread name. Structured
 * events become a string map that is handed to an ILog sink, if one was set, and echoed to Logcat
 * in debug mode.
 */
package com.android.meituan.multiprocess;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IPCLog {
    private static final String TAG = "MultiProcess";
    /**
     * The optional sink set through setLog; while it is null, events reach only Logcat, and only
     * in debug mode.
     */
    private static ILog iLog;
    public static final String PARAM_CLAZZ = "clazz";
    public static final String PARAM_TIME = "time";
    public static final String PARAM_EVENT_TAG = "event_tag";

    public static final String PARAM_EXTRA = "extra";
    public static final String PARAM_PROCESS = "process";
    public static final String PARAM_CP_AUTHORITIES = "authorities";
    public static final String PARAM_CONTENT_PROVIDER_NAME = "cp_name";
    public static final String PARAM_RESULT = "result";


    public static final String TYPE_EVENT = "event";
    public static final String TYPE_BINDER = "binder";
    public static final String TYPE_CONTENTPROVIDER_CREATE = "contentprovider_create";
    public static final String TYPE_INVOKER_SYNC = "invoker_sync";
    public static final String TYPE_INVOKER_ASYNC = "invoker_async";
    public static final String TYPE_INVOKER_SYNC_IMPL = "invoker_sync_impl";
    public static final String TYPE_INVOKER_ASYNC_IMPL= "invoker_async_impl";

    static void setLog(ILog log) {
        // A null argument is ignored, so once a sink is set it can be replaced but never cleared.
        if (log != null) {
            IPCLog.iLog = log;
        }
    }

    public static void log(String msg) {
        if (IPCManager.isDebug()) {
            Log.d(TAG, msg + " " + ProcessUtil.getCurrentProcessName() + "  " + Thread.currentThread().getName());
        }
    }

    /**
     * Keys are added only when their values are present. For example, a null clazz and an empty
     * extra give a map holding only "time", with the number as text.
     */
    static void log(String eventName, Class<?> clazz, String extra, long time) {
        Map<String, String> values = new HashMap<>();
        if (clazz != null)
            values.put(PARAM_CLAZZ, clazz.getName());
        if (!TextUtils.isEmpty(extra))
            values.put(PARAM_EXTRA, extra);
        values.put(PARAM_TIME, String.valueOf(time));
        log(eventName, values);
    }

    /**
     * The sink is called whether or not debug is on; the Logcat echo is the only part controlled
     * by the debug flag.
     */
    static void log(String eventName, Map<String, String> values) {
        if (iLog != null) {
            iLog.onLog(eventName, values);
        }
        if (IPCManager.isDebug()) {
            Log.d(TAG, eventName + " values:" + values.toString());
        }
    }
}
