/*
 * Implements MtActivityManager by forwarding each query unchanged to the system ActivityManager.
 * The result lists come straight from the platform, with no filtering or caching.
 */
package com.meituan.android.privacy.interfaces.def;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtActivityManager;

import java.util.List;

public class DefActivityManager implements MtActivityManager {

    @NonNull
    private final ActivityManager activityManager;

    public DefActivityManager(@NonNull Context context, @Nullable String bid) {
        // The service is looked up once, here, and every later call reuses it.
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        // maxNum is passed through as given. The platform decides how many entries, and which
        // tasks, are actually returned.
        return activityManager.getRunningTasks(maxNum);
    }

    @Override
    public List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        return activityManager.getRunningServices(maxNum);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return activityManager.getRunningAppProcesses();
    }
}
