/*
 * The map is a ConcurrentHashMap, so lookups and clearing can run from any thread.
 */
package com.meituan.android.yoda.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The verification requests in progress, by request code.
 */
public final class Global {
    private static final ConcurrentHashMap<String, CallerPackage> sPackages = new ConcurrentHashMap<>();

    private Global() {
    }

    public static CallerPackage query(String requestCode) {
        // ConcurrentHashMap rejects null keys, so a null code gets null before the map is asked.
        return requestCode == null ? null : sPackages.get(requestCode);
    }

    public static void removeAll() {
        sPackages.clear();
    }
}
