/*
 * Finds the running process's name by matching this pid against the activity manager's list of app
 * processes, using the context held by IPCManager; isCurrentProcess compares a given name against
 * that result.
 */
package com.android.meituan.multiprocess;

import android.app.ActivityManager;
import android.content.Context;

class ProcessUtil {

    /**
     * 是否是当前进程
     *
     * @param process 进程名字
     * @return 是/否   当前进程
     */
    static boolean isCurrentProcess(String process) {
        return process != null && process.equals(getCurrentProcessName());
    }

    /**
     * 获取当前进程的名字
     *
     * @return 当前进程名
     */
    static String getCurrentProcessName() {
        Context context = IPCManager.getContext();
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        // A missing context or no matching pid yields null, and isCurrentProcess then returns
        // false.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
