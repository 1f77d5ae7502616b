package com.meituan.android.cipstorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one CIPStorageCenter per channel.
 */
final class CIPStorageCenterManager {
    private static final Map<String, CIPStorageCenter> CENTERS = new HashMap<>();

    private CIPStorageCenterManager() {
    }

    static CIPStorageCenter center(String channel, int mode) {
        synchronized (CENTERS) {
            CIPStorageCenter center = CENTERS.get(channel);
            if (center == null) {
                center = new CIPStorageCenter(channel, mode);
                CENTERS.put(channel, center);
            }
            return center;
        }
    }

    /**
     * Clears the current user's data of every open channel, then the user's folders on disk.
     * Called before the user id changes, so the folders are still the old user's.
     */
    static void removeAllUserData() {
        List<CIPStorageCenter> centers;
        synchronized (CENTERS) {
            centers = new ArrayList<>(CENTERS.values());
        }
        for (CIPStorageCenter center : centers) {
            center.removeUserData();
        }
        String userId = CIPStorageContext.userId();
        for (boolean external : new boolean[]{false, true}) {
            if (CIPUtil.storageRootPath(external) != null) {
                FileUtil.safeDeleteStorageFile(CIPUtil.storageRootPath(external) + userId + File.separator);
            }
            if (CIPUtil.cacheRootPath(external) != null) {
                FileUtil.safeDeleteStorageFile(CIPUtil.cacheRootPath(external) + userId + File.separator);
            }
        }
    }
}
