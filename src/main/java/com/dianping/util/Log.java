/*
 * Each priority has a form without a tag that logs under DEFAULT_TAG. Every message goes through
 * String.valueOf first, so a null message prints as "null" and does not throw.
 */
package com.dianping.util;

/**
 * Logcat wrapper: a message is printed only when its priority reaches {@link #LEVEL}
 * (android.util.Log priorities; Integer.MAX_VALUE turns logging off).
 */
public class Log {

    private static final String DEFAULT_TAG = "dianping";

    /**
     * The default is ASSERT + 1, above every priority checked here, so nothing prints until LEVEL
     * is lowered; for example, LEVEL = WARN lets w and e through but drops d and i.
     */
    public static int LEVEL = android.util.Log.ASSERT + 1;


    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (android.util.Log.DEBUG >= LEVEL) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (android.util.Log.INFO >= LEVEL) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (android.util.Log.WARN >= LEVEL) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (android.util.Log.ERROR >= LEVEL) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
