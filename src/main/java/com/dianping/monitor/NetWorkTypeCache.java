/*
 * Process-wide singleton that caches the network type from NetworkInfoHelper and refreshes it only
 * after CatGlobalConfig.getNetworkTypeCacheTime() milliseconds have passed. The first getInstance
 * call fixes the context, and later callers' contexts are ignored.
 */
package com.dianping.monitor;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 网络相关的信息的缓存、同步
 */
@Deprecated
public class NetWorkTypeCache {
    private final AtomicLong mLastGetTime;
    private final AtomicInteger mNetworkType;
    private final NetworkInfoHelper mNetworkInfoHelper;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NetWorkTypeCache INSTANCE;

    private NetWorkTypeCache(Context context) {
        // Keeps the application context rather than the caller's, and a null context passes null
        // through.
        mNetworkInfoHelper = new NetworkInfoHelper(context == null ? null : context.getApplicationContext());
        mLastGetTime = new AtomicLong(0);
        mNetworkType = new AtomicInteger(0);
    }

    public static NetWorkTypeCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (NetWorkTypeCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetWorkTypeCache(context);
                }
            }
        }
        return INSTANCE;
    }

    public int get() {
        long now = System.currentTimeMillis();
        // With a cache time of 60000, a refresh at 1000 ms serves the cached value through 61000
        // ms and refreshes again at 61001.
        if (now - mLastGetTime.get() > CatGlobalConfig.getNetworkTypeCacheTime()) {
            mNetworkType.set(mNetworkInfoHelper.getNetworkType());
            mLastGetTime.set(now);
        }
        return mNetworkType.get();
    }

}
