// Stand-in for the Babel reporting SDK (com.meituan.android.common.babel.Babel): there is no
// collector here, so each record goes to logcat; log() is the batched kind, logRT() the real-time one.
package com.meituan.android.common.babel;

import com.meituan.android.common.kitefly.Log;

public class Babel {

    public static void log(Log log) {
        android.util.Log.i("Babel", String.valueOf(log));
    }

    public static void logRT(Log log) {
        android.util.Log.w("Babel", String.valueOf(log));
    }
}
