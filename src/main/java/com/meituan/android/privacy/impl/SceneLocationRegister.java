/*
 * Tracks currently registered location marks and mirrors "set is non-empty" into a volatile flag,
 * so isAvailable reads it without locking.
 */
package com.meituan.android.privacy.impl;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class SceneLocationRegister {
    private static final Set<String> sMarkSet = new HashSet<>();
    private static volatile boolean sIsAvailable;

    public static void register(@NonNull String locationMark) {
        updateMarker(/*isRegister*/true, locationMark);
    }

    public static void unregister(@NonNull String locationMark) {
        updateMarker(/*isRegister*/false, locationMark);
    }

    private static void updateMarker(boolean isRegister, String locationMark) {
        // Set change and flag update share one lock, so the flag matches the set after each call;
        // a mark registered twice is stored once, and one unregister removes it.
        synchronized (sMarkSet) {
            if (isRegister) {
                sMarkSet.add(locationMark);
            } else {
                sMarkSet.remove(locationMark);
            }
            sIsAvailable = sMarkSet.size() > 0;
        }
    }

    public static boolean isAvailable() {
        return sIsAvailable;
    }
}
