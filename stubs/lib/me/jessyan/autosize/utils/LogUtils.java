// Stand-in for the AndroidAutoSize library's me.jessyan.autosize.utils.LogUtils.
package me.jessyan.autosize.utils;

import android.util.Log;

import me.jessyan.autosize.AutoSizeConfig;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String message) {
        if (AutoSizeConfig.getInstance().isLog()) {
            Log.d("AndroidAutoSize", message);
        }
    }
}
