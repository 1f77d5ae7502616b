// Stand-in for the code-log library's helpers (com.dianping.codelog.Utils): LogLog writes the
// library's own messages to logcat.
package com.dianping.codelog;

import android.util.Log;

public class Utils {

    public static class LogLog {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
