// Stand-in for the LX analytics SDK's com.meituan.android.common.statistics.utils.AppUtil.
package com.meituan.android.common.statistics.utils;

public final class AppUtil {
    private AppUtil() {
    }

    /** One key per page object: its class name and identity. */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    /** The app's label. */
    public static String getApplicationName(android.content.Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The app's version name, or "" when the package manager doesn't know it. */
    public static String getVersionName(android.content.Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
