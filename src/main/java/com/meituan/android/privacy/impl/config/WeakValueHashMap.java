/*
 * Keeps each value behind a WeakReference tied to one ReferenceQueue; once a value is collected
 * its reference is queued, and checkClean removes that key. Cleanup runs only in put or an
 * explicit checkClean, so get can return null for a key still present.
 */
package com.meituan.android.privacy.impl.config;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values may be collected once nobody else holds them; checkClean drops their keys.
 */
class WeakValueHashMap<K, V> {

    private final Map<K, ValueRef<K, V>> mMap = new HashMap<>();
    private final ReferenceQueue<V> mQueue = new ReferenceQueue<>();

    private static class ValueRef<K, V> extends WeakReference<V> {
        final K key;

        ValueRef(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    synchronized V get(K key) {
        ValueRef<K, V> ref = mMap.get(key);
        return ref == null ? null : ref.get();
    }

    synchronized void put(K key, V value) {
        checkClean();
        mMap.put(key, new ValueRef<>(key, value, mQueue));
    }

    @SuppressWarnings("unchecked")
    synchronized void checkClean() {
        ValueRef<K, V> ref;
        while ((ref = (ValueRef<K, V>) mQueue.poll()) != null) {
            // The identity check keeps a newer reference when the key was put again after the old
            // value was collected.
            if (mMap.get(ref.key) == ref) {
                mMap.remove(ref.key);
            }
        }
    }
}
