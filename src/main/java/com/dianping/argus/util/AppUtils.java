package com.dianping.argus.util;

import android.content.Context;

import com.dianping.monitor.UtilTools;

/**
 * The app facts the logs carry: whether it is a debug build and its version code.
 */
public class AppUtils {

    public static boolean isDebug(Context context) {
        return com.dianping.util.AppUtils.isDebug(context);
    }

    /**
     * 0 when the context is null or the package can't be read.
     */
    public static int getVersionCode(Context context) {
        return UtilTools.getVersionCode(context);
    }
}
