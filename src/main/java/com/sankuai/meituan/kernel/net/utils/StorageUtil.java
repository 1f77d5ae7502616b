/*
 * Opens the app's CIP storage center under a name built from the package. It also caches the risk
 * SDK's network availability check, so calls within two seconds reuse the last answer.
 */
package com.sankuai.meituan.kernel.net.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.risk.mtretrofit.MTRisk;

public class StorageUtil {
    private static final long GET_RISK_CACHED_TIME = 2000L;
    private static volatile long lastAvailableTime = 0L;
    private static volatile boolean cachedIsAvailable;

    public static CIPStorageCenter instance(@NonNull Context context) {
        return CIPStorageCenter.instance(context, context.getPackageName() + "_cipstoragecenter", 2);
    }

    public static boolean isRiskAvailable(Context context) {
        // A zero timestamp means the check has never run, so the first call always queries. After
        // that, a new query happens only once more than 2000 ms have passed.
        if (lastAvailableTime == 0 || System.currentTimeMillis() - lastAvailableTime > GET_RISK_CACHED_TIME) {
            lastAvailableTime = System.currentTimeMillis();
            cachedIsAvailable = MTRisk.isAvailable(context, MTRisk.NETWORK.MT);
        }
        return cachedIsAvailable;
    }
}
