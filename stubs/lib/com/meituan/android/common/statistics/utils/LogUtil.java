// Stand-in for the LX analytics SDK's log helper (com.meituan.android.common.statistics.utils.LogUtil).
package com.meituan.android.common.statistics.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
