// Stand-in for the LX analytics SDK's com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks.
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.common.statistics.utils.AppUtil;

/** Records page enter/leave events for every activity. */
public class StatisticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Statistics.record("page_enter", AppUtil.generatePageInfoKey(activity), activity.getClass().getName(), null);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Statistics.record("page_leave", AppUtil.generatePageInfoKey(activity), activity.getClass().getName(), null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
