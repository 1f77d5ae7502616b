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
}
