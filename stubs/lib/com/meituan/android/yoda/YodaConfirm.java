// Stand-in for the Yoda verification SDK's entry (com.meituan.android.yoda.YodaConfirm): the
// verification service is not rebuilt, so no check is ready and a requested check is cancelled.
package com.meituan.android.yoda;

import android.content.Context;

public class YodaConfirm {

    public static boolean isInterceptReady() {
        return false;
    }

    public static String getVersion() {
        return "0";
    }

    public static void interceptConfirm(Context context, String requestCode, YodaResponseListener listener) {
        if (listener != null) {
            listener.onCancel(requestCode);
        }
    }
}
