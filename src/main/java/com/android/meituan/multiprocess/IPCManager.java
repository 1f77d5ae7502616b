package com.android.meituan.multiprocess;

import android.content.Context;

/**
 * Holds what the IPC classes share: the application context, the debug switch and the log receiver.
 */
public class IPCManager {
    private static Context sContext;
    private static boolean sDebug;

    public static void init(Context context, boolean debug, ILog log) {
        sContext = context == null ? null : context.getApplicationContext();
        sDebug = debug;
        IPCLog.setLog(log);
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
