/*
 * Reads the screen height, width and density in dpi from the display metrics of the application
 * that NetAnalyseInfoSingleton holds, looking them up again on every call.
 */
package com.sankuai.meituan.kernel.net.base;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * The screen of the device, read from the application set in NetAnalyseInfoSingleton; 0 before
 * it is set.
 */
public class EnvUtils {
    private static DisplayMetrics metrics() {
        Application application = NetAnalyseInfoSingleton.getApplication();
        return application == null ? null : application.getResources().getDisplayMetrics();
    }

    public static int getHeight() {
        DisplayMetrics metrics = metrics();
        return metrics == null ? 0 : metrics.heightPixels;
    }

    public static int getWidth() {
        DisplayMetrics metrics = metrics();
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getDensityDpi() {
        DisplayMetrics metrics = metrics();
        return metrics == null ? 0 : metrics.densityDpi;
    }
}
