package com.meituan.android.mtnb;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a screen's bridge while the system recreates the screen (saved under an id).
 */
public class MTNB {
    private static final Map<String, JsBridge> BRIDGES = new HashMap<>();

    public static synchronized void addJsBridge(String id, JsBridge jsBridge) {
        BRIDGES.put(id, jsBridge);
    }

    public static synchronized JsBridge getAndRemoveJsBridge(String id) {
        return id == null ? null : BRIDGES.remove(id);
    }
}
