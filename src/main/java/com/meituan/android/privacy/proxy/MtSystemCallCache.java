package com.meituan.android.privacy.proxy;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Singleton class
 * Global Cache manager for MtSystemCallManager
 *
 */

public class MtSystemCallCache {


    //Single instance
    private static volatile MtSystemCallCache sInstance;

    private MtSystemCallCache() {

    }

    /**
     * @return single instance of MtSystemCallCache
     */
    public static MtSystemCallCache getInstance() {
        // Double-checked locking; the field is volatile so another thread never sees a partly
        // built instance.
        if (sInstance == null) {
            synchronized (MtSystemCallCache.class) {
                if (sInstance == null) {
                    sInstance = new MtSystemCallCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * SystemCall cacheKey : Result cache entity mapping relation.
     */
    private Map<String, SystemCallResult> resultMap = new ConcurrentHashMap<>();


    /**
     * Query SystemCall's cacheKey and return the cached result, without checking expiry
     *
     * @return cached result (null if not exists)
     */
    public Object getCachedCallResult(final String cacheKey) {
        // Returns null both for a missing key and for a cached null result. Use checkExpired to
        // tell the two apart.
        SystemCallResult entity = resultMap.get(cacheKey);
        if (entity != null) {
            return entity.result;
        }
        return null;
    }

    // expiry is in seconds; a missing entry counts as expired
    public boolean checkExpired(final String cacheKey, final long expiry) {
        SystemCallResult entity = resultMap.get(cacheKey);
        if (null != entity) {
            // Times come from elapsedRealtime, so wall-clock changes do not affect expiry. For
            // example, an expiry of 5 means 5000 ms: an entry aged 5000 ms is still fresh and one
            // aged 5001 ms is expired.
            return SystemClock.elapsedRealtime() - entity.timeStamp > expiry * 1000;
        }
        return true;
    }

    public long getCacheTimestamp(final String cacheKey) {
        SystemCallResult entity = resultMap.get(cacheKey);
        if (null != entity) {
            return entity.timeStamp;
        }
        // -1 means no entry; elapsedRealtime is never negative.
        return -1;
    }

    public void updateCache(final String cacheKey, final Object result) {
        // A new entry replaces the old one whole, so readers always see a result paired with its
        // own timestamp.
        resultMap.put(cacheKey, new SystemCallResult(result, SystemClock.elapsedRealtime()));
    }

    public static class SystemCallResult {
        /**
         * Real System Call result.
         */
        public Object result;

        /**
         * Cache timestamp, using elapsed realtime.
         */
        public long timeStamp;

        public SystemCallResult() {

        }

        public SystemCallResult(final Object result, final long timeStamp) {
            this.result = result;
            this.timeStamp = timeStamp;
        }
    }
}
