/*
 * There are exactly four instances and the constructor is private. Since equals and hashCode are
 * not overridden, each instance is one distinct key by identity in CIPStorageCenter's operator
 * map. The group lists filter ALL by one flag each, and each group holds two configs.
 */
package com.meituan.android.cipstorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where a channel's data lives: the files area (storage) or the cache area, and in the current
 * user's folder or the common one.
 */
public final class CIPStorageConfig {
    /**
     * The default config is common storage: not user-related, in the files area.
     */
    public static final CIPStorageConfig DEFAULT_CONFIG = new CIPStorageConfig(false, true);
    /**
     * Common cache: not user-related, in the cache area.
     */
    public static final CIPStorageConfig CONFIG_NON_USER_CACHE = new CIPStorageConfig(false, false);
    static final CIPStorageConfig CONFIG_USER_STORAGE = new CIPStorageConfig(true, true);
    static final CIPStorageConfig CONFIG_USER_CACHE = new CIPStorageConfig(true, false);

    /**
     * The order here sets the order in which the remove methods clear the configs.
     */
    private static final List<CIPStorageConfig> ALL = Arrays.asList(DEFAULT_CONFIG, CONFIG_NON_USER_CACHE,
            CONFIG_USER_STORAGE, CONFIG_USER_CACHE);

    public final boolean isUserRelated;
    public final boolean isStorage;

    private CIPStorageConfig(boolean isUserRelated, boolean isStorage) {
        this.isUserRelated = isUserRelated;
        this.isStorage = isStorage;
    }

    static List<CIPStorageConfig> getAllConfigList() {
        // This returns the shared list itself, not a copy.
        return ALL;
    }

    static List<CIPStorageConfig> getAllStorageConfigList() {
        // Each call returns a new list, so callers may change it without affecting ALL.
        List<CIPStorageConfig> list = new ArrayList<>();
        for (CIPStorageConfig config : ALL) {
            if (config.isStorage) {
                list.add(config);
            }
        }
        return list;
    }

    static List<CIPStorageConfig> getAllCacheConfigList() {
        List<CIPStorageConfig> list = new ArrayList<>();
        for (CIPStorageConfig config : ALL) {
            if (!config.isStorage) {
                list.add(config);
            }
        }
        return list;
    }

    static List<CIPStorageConfig> getAllUserConfigList() {
        List<CIPStorageConfig> list = new ArrayList<>();
        for (CIPStorageConfig config : ALL) {
            if (config.isUserRelated) {
                list.add(config);
            }
        }
        return list;
    }

    static List<CIPStorageConfig> getAllNonUserConfigList() {
        List<CIPStorageConfig> list = new ArrayList<>();
        for (CIPStorageConfig config : ALL) {
            if (!config.isUserRelated) {
                list.add(config);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // For example, DEFAULT_CONFIG prints "common-storage" and CONFIG_USER_CACHE prints
        // "user-cache".
        return (isUserRelated ? "user" : "common") + "-" + (isStorage ? "storage" : "cache");
    }
}
