package com.meituan.android.privacy.interfaces;

import android.app.ActivityManager;
import java.util.List;

/**
 * Guarded ActivityManager as the privacy layer hands it out (DefActivityManager is its default).
 */
public interface MtActivityManager {

    List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum);

    List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum);

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();
}
