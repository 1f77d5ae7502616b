/*
 * Logging helpers: debug lines are written only while the switcher is in debug mode, and errors
 * are always written.
 */
package com.dianping.logreportswitcher;

import android.util.Log;

class XLog {
    static void d(String tag, String msg) {
        if (LogReportSwitcher.instance().isDebug()) {
            Log.d(tag, msg);
        }
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
