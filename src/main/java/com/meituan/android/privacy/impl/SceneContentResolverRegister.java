/*
 * Counts open content-resolver registrations and stamps each unregister time, so isAvailable stays
 * true while the count is positive or for one second after the latest unregister.
 */
package com.meituan.android.privacy.impl;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

public class SceneContentResolverRegister {
    private static final AtomicInteger sRegisterCount = new AtomicInteger(0);
    private static volatile long sLastUnRegTime = -1;// 上次注销时间

    public static void register() {
        sRegisterCount.getAndIncrement();
    }

    public static void unregister() {
        sRegisterCount.getAndDecrement();
        // Stamped after every decrement: an unregister at 5000 ms keeps isAvailable true until
        // 5999 ms.
        sLastUnRegTime = SystemClock.elapsedRealtime();
    }

    public static void reset() {
        sRegisterCount.set(0);
        sLastUnRegTime = -1;
    }

    /**
     * sRegisterCount 可能已经置0，因此注销后 1 秒内仍视为可用。
     */
    public static boolean isAvailable() {
        return sRegisterCount.get() > 0 || (SystemClock.elapsedRealtime() - sLastUnRegTime < 1_000);
    }
}
