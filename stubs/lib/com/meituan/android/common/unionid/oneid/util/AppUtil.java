// Stand-in for the unionid SDK's app helper (com.meituan.android.common.unionid.oneid.util.AppUtil):
// whether the app is in the foreground, as the privacy layer's LifeCycleMonitor reports it.
package com.meituan.android.common.unionid.oneid.util;

public class AppUtil {

    private static volatile boolean sIsForeground;

    public static void setIsForeground(boolean isForeground) {
        sIsForeground = isForeground;
    }

    public static boolean isForeground() {
        return sIsForeground;
    }
}
