/*
 * Tracks the activity lifecycle for the permission guard through one singleton callback registered
 * on the Application. The first created activity seeds the guard's context, and every creation
 * refreshes the guard's fake activity. Resumed activities become the task top and start their
 * permission request tasks. Stopped ones are removed as task top, and destroyed ones drop their
 * request tasks.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class PrivacyPolicyActivityLifecycleListener {

    public static final String TAG = "PGActivityLifecycleListener";
    private static volatile PrivacyPolicyActivityLifecycleListener sInstance;

    private final LifecycleCallback mLifecycleCallback;

    private PrivacyPolicyActivityLifecycleListener() {
        this.mLifecycleCallback = new LifecycleCallback();
    }

    public static PrivacyPolicyActivityLifecycleListener getInstance() {
        if (sInstance == null) {
            synchronized (PrivacyPolicyActivityLifecycleListener.class) {
                if (sInstance == null) {
                    sInstance = new PrivacyPolicyActivityLifecycleListener();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null application is ignored, leaving the callbacks unregistered.
     */
    public void attachToApplication(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(mLifecycleCallback);
        }
    }

    private static class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

        /**
         * Only the first onActivityCreated after registration passes its activity to getContext.
         */
        private boolean mIsFirst = true;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mIsFirst) {
                mIsFirst = false;
                PermissionGuard.Instance.guard.getContext(activity);
            }

            PermissionGuard.Instance.guard.getSys().updateFakeActivity();
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Recorded as task top before its request task starts, each time it resumes.
            PermissionGuard.Instance.guard.putTaskTopActivity(activity);
            PrivacyPolicyPermission.getInstance().startRequestTask(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pairs with putTaskTopActivity on resume, so an activity counts as top only while
            // started.
            PermissionGuard.Instance.guard.removeTaskTopActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Request tasks are dropped only on destroy, so a stopped activity keeps its task
            // until then.
            PrivacyPolicyPermission.getInstance().removeRequestTask(activity);
        }
    }
}
