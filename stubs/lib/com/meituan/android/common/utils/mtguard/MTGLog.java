// Stand-in for the MTGuard SDK's log helper (com.meituan.android.common.utils.mtguard.MTGLog):
// errors the risk code hands it go to the Android log.
package com.meituan.android.common.utils.mtguard;

import android.util.Log;

public class MTGLog {

    public static class MTGuardLog {
        public static void setErrorLogan(Throwable t) {
            Log.e("MTGuard", "error", t);
        }
    }
}
