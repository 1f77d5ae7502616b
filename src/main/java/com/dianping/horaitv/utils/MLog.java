package com.dianping.horaitv.utils;

import com.dianping.util.Log;

/**
 * One-argument debug log of the app, under the tag "MLog" and the level set in Log.LEVEL.
 */
public class MLog {
    private static final String TAG = "MLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
