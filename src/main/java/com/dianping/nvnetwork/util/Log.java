/*
 * Logcat wrappers that print only while NVGlobal.debug() is true; the one-argument forms use the
 * tag nvnetwork. The flag is read on each call, so setDebug takes effect at once.
 */
package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NVGlobal;

/**
 * Network library log: written to logcat only in debug mode.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (NVGlobal.debug()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (NVGlobal.debug()) {
            android.util.Log.d("nvnetwork", msg);
        }
    }

    public static void w(String msg) {
        if (NVGlobal.debug()) {
            android.util.Log.w("nvnetwork", msg);
        }
    }
}
