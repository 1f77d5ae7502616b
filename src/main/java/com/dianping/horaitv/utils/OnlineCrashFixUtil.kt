package com.dianping.horaitv.utils

import android.os.Build

/**
 * Xiaomi TVs crash when a ViewPager restores its saved state; the callers skip or patch the
 * restore there.
 */
object OnlineCrashFixUtil {

    fun isNeedFixXiaoMiTVRestoreOnlineCrash(): Boolean {
        return "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}
