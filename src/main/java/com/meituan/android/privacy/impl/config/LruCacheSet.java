package com.meituan.android.privacy.impl.config;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A set that keeps at most maxSize keys, dropping the least recently added; each key remembers
 * whether it was added in this run (true) or loaded from the last one (false).
 */
class LruCacheSet<K> {

    private final LinkedHashMap<K, Boolean> mMap;

    LruCacheSet(final int maxSize) {
        mMap = new LinkedHashMap<K, Boolean>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Boolean> eldest) {
                return size() > maxSize;
            }
        };
    }

    synchronized void add(K key, boolean newInRun) {
        Boolean old = mMap.get(key);
        mMap.put(key, newInRun || (old != null && old));
    }

    synchronized Set<K> snapshot() {
        return new HashSet<>(mMap.keySet());
    }

    @Override
    public synchronized String toString() {
        return mMap.toString();
    }
}
