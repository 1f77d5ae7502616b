package com.dianping.horaitv.horaibase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.dianping.horaitv.utils.SpUtil;

/**
 * Android Physical Machines Support Portrait,Landscape,ReversePortrait
 */
public class BaseCommonUtils {

    //current screen mode, shared by all activities
    private static int currentPageMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * Check the current android machine is landscape
     */
    public static boolean isLandScape() {
        return currentPageMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * try to update the screen orientation
     */
    public static void trySetScreenOrientation(Activity activity, int pageMode) {
        // A null or finishing activity leaves both the shared mode and the cached value unchanged.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // page modes: 0 landscape, 1 portrait, 2 reverse portrait
        if (pageMode != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && pageMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && pageMode != 2) {
            // Any mode other than 0, 1 or 2 falls back to landscape.
            pageMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        currentPageMode = pageMode;
        // Page mode 2 is not the platform's reverse-portrait constant, so it is mapped before
        // being applied and cached.
        if (currentPageMode == 2) {
            currentPageMode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        activity.setRequestedOrientation(currentPageMode);
        // The cached value is the platform constant, not the page mode.
        SpUtil.putInt(activity, "currentPageMode", currentPageMode);
    }

    /**
     * load the screen orientation from the cache
     */
    public static int loadCurrentPageMode(Context context) {
        // Defaults to landscape when nothing is cached. This also overwrites the shared mode.
        currentPageMode = SpUtil.getInt(context, "currentPageMode", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return currentPageMode;
    }
}
