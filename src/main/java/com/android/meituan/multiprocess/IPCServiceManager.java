/*
 * Holds one registry for the whole process that maps each process name to the ContentProvider
 * authorities string serving it. It is created lazily as a double-checked singleton, and a
 * ConcurrentHashMap lets registrations and lookups run on different threads.
 */
package com.android.meituan.multiprocess;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理服务的ContentProvider authorities信息
 */
class IPCServiceManager {
    /**
     * The volatile field makes other threads see a fully built instance after the unlocked first
     * check.
     */
    private static volatile IPCServiceManager instance;
    private Map<String, String> authoritiesMap = new ConcurrentHashMap<>();

    private IPCServiceManager() {
    }

    static IPCServiceManager getInstance() {
        if (instance == null) {
            synchronized (IPCServiceManager.class) {
                if (instance == null) {
                    instance = new IPCServiceManager();
                }
            }
        }
        return instance;
    }

    void addContentProvider(@NonNull String process, @NonNull String authorities) {
        // Null or empty inputs are silently dropped; registering the same process again replaces
        // its earlier authorities.
        if (TextUtils.isEmpty(process) || TextUtils.isEmpty(authorities)) {
            return;
        }
        authoritiesMap.put(process, authorities);
    }

    String getAuthorities(@NonNull String process) {
        if (TextUtils.isEmpty(process)) {
            return null;
        }
        return authoritiesMap.get(process);
    }

    List<String> getAllProcess() {
        // Returns a copy, so changes to the list never reach the registry.
        return new ArrayList<>(authoritiesMap.keySet());
    }
}
