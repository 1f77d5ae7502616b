/*
 * isDebug tests the app's FLAG_DEBUGGABLE bit and returns false for a null context; isMainProcess
 * passes the check to the tunnel kit's ProcessUtil.
 */
package com.dianping.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.nvtunnelkit.utils.ProcessUtil;

public class AppUtils {

    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }
}
