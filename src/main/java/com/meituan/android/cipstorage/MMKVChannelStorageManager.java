/*
 * Keeps one shared MMKV instance per MapId in an MMCache, and tears instances and their files down
 * on request. Operators get instances through getMMKVInstance, which registers them as subscribers
 * on a holder. remove, MMCacheDelete and a user-id change each drop a holder and call
 * notifyInstanceInvalid on it. The bulk remove methods run as an async task: they first remove
 * live instances whose config is in a given list, then delete directories under the cache and
 * storage roots. Every put and remove done here on the holder map runs under this object's
 * monitor.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 后端channel，集成MMKV，负责双向缓存MMKV实例
 */
class MMKVChannelStorageManager implements IKVStorageManager, CIPStorageContext.OnUserIdChangeListener, MMCache.IMMCacheObserver {

    /**
     * 缓存活动的MMKV实例
     */
    private final MMCache aliveMMKVMapping;

    private MMKVChannelStorageManager() {
        // Passing this makes the manager the cache's observer, so MMCache can call MMCacheDelete
        // back; registering as the user-id listener lets user-scoped instances be reset when the
        // user changes.
        aliveMMKVMapping = new MMCache(this);
        CIPStorageContext.setOnUserIdChangeListener(this);
    }

    @Override
    public void onUserIdChanged(String oldUserId, String newUserId) {
        // Drops every live instance whose config is a user config, without deleting files. The
        // holder is removed first, so the next getMMKVInstance builds a fresh instance; then its
        // subscribers are notified and its memory cache is cleared.
        synchronized (MMKVChannelStorageManager.this) {
            List<CIPStorageConfig> userConfigs = CIPStorageConfig.getAllUserConfigList();
            for (CIPStorageConfig config : userConfigs) {
                List<MapId> mapIds = getMapIdList(config);
                if (mapIds == null || mapIds.size() == 0) {
                    continue;
                }
                for (MapId mapId : mapIds) {
                    MMKVHolder mmkvHolder = aliveMMKVMapping.get(mapId);
                    if (mmkvHolder != null) {
                        aliveMMKVMapping.remove(mapId);
                        mmkvHolder.notifyInstanceInvalid();//会触发去set
                        mmkvHolder.mmkv.clearMemoryCache();
                    }
                }
            }
        }
    }

    @Override
    public void MMCacheDelete(MapId mapId, MMKVHolder mmkvHolder) {
        // Unlike remove(MapId), this releases the instance from memory (trim, then unload with no
        // callback) but leaves its files on disk, and it does not touch the map entry.
        if (mmkvHolder != null) {
            mmkvHolder.notifyInstanceInvalid();//会触发去set
            mmkvHolder.mmkv.trim();
            mmkvHolder.mmkv.unload(null);
        }
    }

    /**
     * 单例
     */
    static MMKVChannelStorageManager instance() {
        // Holder-class idiom: the instance is created on the first call, and class initialization
        // makes that creation happen once.
        return MMKVStorageManagerInnerClass.sInstance;
    }

    /**
     * 根据MMKVConfig查找所有配置相同的MapId
     */
    private List<MapId> getMapIdList(CIPStorageConfig config) {
        // Linear scan over the live keys. It returns an empty list, never null, when no MapId has
        // an equal config, and both callers hold this object's monitor while it runs.
        List<MapId> mapIds = new LinkedList<>();

        for (MapId mapId : aliveMMKVMapping.keySet()) {
            if (mapId.config.equals(config)) {
                mapIds.add(mapId);
            }
        }

        return mapIds;
    }

    /**
     * 根据config删除数据
     */
    private void removeStorageByConfigs(List<CIPStorageConfig> configs) {
        // A null list throws CIPRuntimeException with code 1; an empty list does nothing.
        if (configs == null) {
            throw new CIPRuntimeException((short) 1, "config List can't be null");
        }

        synchronized (MMKVChannelStorageManager.this) {
            for (CIPStorageConfig config : configs) {
                List<MapId> mapIds = getMapIdList(config);
                if (mapIds == null || mapIds.size() == 0) {
                    continue;
                }
                for (MapId mapId : mapIds) {
                    remove(mapId);
                }

            }
        }
    }

    /**
     * 根据传进来的目录，删除对应data下的文件夹
     */
    private static void removeUserStorage(File storageDir, boolean currentUser) {
        if (storageDir == null || !storageDir.exists() || !storageDir.isDirectory()) {
            return;
        }
        File[] userStorageDirs = storageDir.listFiles();
        if (userStorageDirs == null || userStorageDirs.length <= 0) {
            return;
        }
        // Name of the directory to keep. With currentUser true it is "common"; with false it is
        // the current userId, or "user" when userId is empty. For example, userId "42" with
        // currentUser false keeps only a child named "42".
        String curUserDir = currentUser ? "common" : TextUtils.isEmpty(CIPStorageContext.userId) ? "user" : CIPStorageContext.userId;
        boolean find = false;
        for (File userStorageDir : userStorageDirs) {
            // Every child except the first one named curUserDir is deleted, plain files included;
            // if no child has that name, all of them are deleted.
            if (find || !curUserDir.equals(userStorageDir.getName())) {
                FileUtil.safeDeleteStorageFile(userStorageDir.getAbsolutePath());
            } else {
                find = true;
            }
        }
    }

    /**
     * 根据传进来的目录，删除对应data下的文件夹
     */
    private static void removeFile(File storageDir) {
        if (storageDir == null || !storageDir.exists() || !storageDir.isDirectory()) {
            return;
        }
        File[] userStorageDirs = storageDir.listFiles();
        if (userStorageDirs == null || userStorageDirs.length <= 0) {
            return;
        }
        // Deletes every child of the directory but leaves the directory itself.
        for (File userStorageDir : userStorageDirs) {
            FileUtil.safeDeleteStorageFile(userStorageDir.getAbsolutePath());
        }
    }

    /**
     * MMKV内部单例持有者
     */
    private static class MMKVStorageManagerInnerClass {
        static MMKVChannelStorageManager sInstance = new MMKVChannelStorageManager();
    }

    @Override
    public void removeCacheObject() {
        // Live instances are removed first, then both roots of this kind are cleared, one for each
        // flag value.
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                removeStorageByConfigs(CIPStorageConfig.getAllCacheConfigList());
                removeFile(new File(CIPUtil.cacheRootPath(true)));
                removeFile(new File(CIPUtil.cacheRootPath(false)));
            }
        });
    }

    @Override
    public void removeStorageObject() {
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                removeStorageByConfigs(CIPStorageConfig.getAllStorageConfigList());
                removeFile(new File(CIPUtil.storageRootPath(true)));
                removeFile(new File(CIPUtil.storageRootPath(false)));
            }
        });
    }

    @Override
    public void removeUserData() {
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                removeStorageByConfigs(CIPStorageConfig.getAllUserConfigList());
                removeUserStorage(new File(CIPUtil.storageRootPath(true)), true);
                removeUserStorage(new File(CIPUtil.storageRootPath(false)), true);
                removeUserStorage(new File(CIPUtil.cacheRootPath(true)), true);
                removeUserStorage(new File(CIPUtil.cacheRootPath(false)), true);
            }
        });
    }

    @Override
    public void removeNonUserData() {
        CIPStorageContext.runtime.postAsyncTask(new Runnable() {
            @Override
            public void run() {
                removeStorageByConfigs(CIPStorageConfig.getAllNonUserConfigList());
                removeUserStorage(new File(CIPUtil.storageRootPath(true)), false);
                removeUserStorage(new File(CIPUtil.storageRootPath(false)), false);
                removeUserStorage(new File(CIPUtil.cacheRootPath(true)), false);
                removeUserStorage(new File(CIPUtil.cacheRootPath(false)), false);
            }
        });
    }

    @Override
    public void removeAll() {
        // Posts two separate async tasks and returns once both are posted, not when they finish.
        removeCacheObject();
        removeStorageObject();
    }

    /**
     * 根据MapId删除指定数据
     */
    void remove(MapId mapId) {
        synchronized (MMKVChannelStorageManager.this) {
            final MMKVHolder mmkvHolder = aliveMMKVMapping.get(mapId);
            if (mmkvHolder != null) {
                // Removing the entry first means a later getMMKVInstance creates a new instance
                // instead of reusing the one being unloaded.
                aliveMMKVMapping.remove(mapId);
                mmkvHolder.mmkv.unload(new MMKV.ICallBack() {
                    @Override
                    public void callback(boolean result) {//不管成功失败都删文件
                        mmkvHolder.notifyInstanceInvalid();//会触发去set
                        // The data, CRC, object and assets paths for this MapId are deleted only
                        // inside the callback, after unload has reported back.
                        FileUtil.safeDeleteStorageFile(CIPUtil.dataFilePath(mapId));
                        FileUtil.safeDeleteStorageFile(CIPUtil.dataFileCRCPath(mapId));
                        FileUtil.safeDeleteStorageFile(CIPUtil.objectFilePath(mapId));
                        FileUtil.safeDeleteStorageFile(CIPUtil.assetsFilePath(mapId, true));
                    }
                });
            }
        }
    }

    /**
     * 根据mapId和mode找到对应的MMKV实例
     */
    MMKV getMMKVInstance(MapId mapId, int mode, IMMKVInstanceSubscriber subscriber) {
        synchronized (MMKVChannelStorageManager.this) {
            MMKVHolder mmkvHolder = aliveMMKVMapping.get(mapId);
            if (mmkvHolder == null) {

                // The first use of a MapId opens the instance at its data file path with the given
                // mode and caches it; while that holder stays alive, the mode passed in later
                // calls has no effect.
                mmkvHolder = new MMKVHolder(MMKV.mmkvWithID(CIPUtil.dataFilePath(mapId), mode));
                aliveMMKVMapping.put(mapId, mmkvHolder);
            }
            // The subscriber is added on every call, whether the holder is new or not.
            mmkvHolder.addSubscriber(subscriber);
            return mmkvHolder.mmkv;
        }
    }
}
