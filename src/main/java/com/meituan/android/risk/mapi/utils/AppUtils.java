/*
 * Reads the app's version name and package name from a Context.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;

public class AppUtils {
    public static String getVersionName(Context context) {
        // Any failure, such as the package not being found, gives an empty string instead of an
        // exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
