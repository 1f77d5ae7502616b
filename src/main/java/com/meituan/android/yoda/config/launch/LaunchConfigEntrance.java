/*
 * Keeps one process-wide launch configuration: get returns the business config once one is
 * registered, and otherwise the default built when the class loads. Registering null or calling
 * unregister falls back to the default.
 */
package com.meituan.android.yoda.config.launch;

import android.support.annotation.Nullable;

import com.meituan.android.yoda.YodaLaunchConfig;

public class LaunchConfigEntrance {
    private static ILaunchConfig mBusinessLauncherConfig;
    private static ILaunchConfig mDefaultConfig = YodaLaunchConfig.newInstance();

    private LaunchConfigEntrance() {
    }

    public static ILaunchConfig get() {
        return mBusinessLauncherConfig == null ? mDefaultConfig : mBusinessLauncherConfig;
    }

    public static void register(@Nullable ILaunchConfig launcherConfig) {
        unregister();
        mBusinessLauncherConfig = launcherConfig;
    }

    public static void unregister() {
        mBusinessLauncherConfig = null;
    }
}
