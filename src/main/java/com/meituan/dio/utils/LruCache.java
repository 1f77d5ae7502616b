/*
 * Caches values by key and drops the least recently used once more than maxSize are held; every
 * method is synchronized because even get reorders the backing map.
 */
package com.meituan.dio.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; adding one more drops the least recently used.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        // Access order moves each read key to the tail, so with maxSize 2, put a, put b, get a,
        // put c evicts b.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized void evictAll() {
        map.clear();
    }
}
