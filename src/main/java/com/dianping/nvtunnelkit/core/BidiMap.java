/*
 * Keeps a key-to-value map and a value-to-key map side by side in two concurrent maps so lookups
 * work in both directions; every mutator updates both, and null keys or values are ignored or
 * answered with null or false.
 */
package com.dianping.nvtunnelkit.core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bidirectional map, note: not allow same value, every unique value matches only one key.
 */
public class BidiMap<K, V> {

    private final Map<K, V> mMap = new ConcurrentHashMap<>();
    private final Map<V, K> mReverseMap = new ConcurrentHashMap<>();

    public void put(K key, V value) {
        if (key == null || value == null) {
            return;
        }
        // When a key is rebound to a new value, the old value's reverse entry is dropped only if
        // it still points at this key, so a reverse entry that another key has since claimed
        // survives.
        V old = mMap.put(key, value);
        if (old != null && !old.equals(value)) {
            ((ConcurrentHashMap<V, K>) mReverseMap).remove(old, key);
        }
        mReverseMap.put(value, key);
    }

    public V get(K key) {
        if (key == null) {
            return null;
        }
        return mMap.get(key);
    }

    public K reverseGet(V value) {
        if (value == null) {
            return null;
        }
        return mReverseMap.get(value);
    }

    public V remove(K key) {
        if (key == null) {
            return null;
        }
        V value = mMap.remove(key);
        if (value != null) {
            mReverseMap.remove(value);
        }
        return value;
    }

    public K reverseRemove(V value) {
        if (value == null) {
            return null;
        }
        K key = mReverseMap.remove(value);
        if (key != null) {
            mMap.remove(key);
        }
        return key;
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }

    public Set<Map.Entry<V, K>> reverseEntrySet() {
        return mReverseMap.entrySet();
    }

    public boolean containsKey(K key) {
        return key != null && mMap.containsKey(key);
    }

    public boolean containsVal(V value) {
        return value != null && mReverseMap.containsKey(value);
    }

    public void clear() {
        mMap.clear();
        mReverseMap.clear();
    }

    /**
     * Returns the forward and reverse sizes as a two-element array, forward first.
     */
    public int[] size() {
        return new int[]{mMap.size(), mReverseMap.size()};
    }

}
