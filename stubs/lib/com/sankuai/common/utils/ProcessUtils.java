// Stand-in for com.sankuai.common.utils.ProcessUtils of the sankuai common utils library: the
// current process, whether it is the app's main process, and whether it runs 64-bit.
package com.sankuai.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        String name = getCurrentProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public static boolean is64Bit() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Process.is64Bit();
    }
}
