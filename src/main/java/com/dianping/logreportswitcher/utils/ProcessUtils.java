/*
 * Tells whether the calling process is the app's main process, through the tunnel kit's
 * ProcessUtil.
 */
package com.dianping.logreportswitcher.utils;

import android.content.Context;

import com.dianping.nvtunnelkit.utils.ProcessUtil;

public class ProcessUtils {
    public static boolean isMainProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }
}
