/*
 * Keeps MMKVHolder objects by MapId and evicts entries when their combined MMKV size exceeds a
 * capacity derived from device memory. Trimming runs before every put and periodically on an
 * interval task. It sorts the mapIds list so eviction candidates sit at the end, removes from
 * there until the size fits, and reports each removal to the observer.
 */
package com.meituan.android.cipstorage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MMCache {
    private static final long CACHE_TRIM_TIME_SCHEDULE = 4 * 60000;
    /**
     * One mebibyte, 2^20 bytes, so capacity stays between 1M and 8M.
     */
    private static final long M = 1 << 20;
    private static final long CACHE_SIZE_MIN_LIMIT = M; //1M
    private static final long CACHE_SIZE_MAX_LIMIT = 8 * M; //8M

    private static final long CACHE_TIME_LIMIT = 5 * 60 * 1000; //5min

    private final HashMap<MapId, MMKVHolder> dataCache = new HashMap<>();
    private final ArrayList<MapId> mapIds = new ArrayList<>();
    private IMMCacheObserver observer;

    interface IMMCacheObserver {
        void MMCacheDelete(MapId mapId, MMKVHolder object);
    }

    MMCache(IMMCacheObserver observer) {
        this.observer = observer;

        // The periodic trim holds the monitor of the observer passed in; errors thrown by trimming
        // are discarded.
        CIPStorageContext.runtime.postIntervalTask(new Runnable() {
            @Override
            public void run() {
                synchronized (observer) {
                    try {
                        trimToSize();
                    } catch (Throwable ignore) {

                    }
                }
            }
        }, CACHE_TRIM_TIME_SCHEDULE, false);
    }

    MMKVHolder get(MapId key) {
        return dataCache.get(key); //不要拷贝
    }

    /**
     * Trimming happens before insertion, so the new holder is never evicted by its own put.
     */
    void put(MapId key, MMKVHolder mmkvHolder) {
        trimToSize();

        dataCache.put(key, mmkvHolder);
        mapIds.add(key);
    }

    void remove(MapId key) {
        dataCache.remove(key);
        mapIds.remove(key);
    }

    Set<MapId> keySet() {
        return dataCache.keySet(); //不要拷贝
    }

    /**
     * Scales the 8M maximum by the share of memory still available, then clamps the result to
     * between 1M and 8M. Example: 2 GiB available against 4 GiB of app memory gives 2G*8M/4G = 4M.
     * If totalMem and threshold leave no positive app memory, it returns 1M.
     */
    private long getCacheCapacity() {
        ActivityManager manager = (ActivityManager) CIPStorageContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        try {
            manager.getMemoryInfo(info);
        } catch (Throwable ignore) {

        }
        long totalMemory = info.totalMem;
        long threshold = info.threshold;//手机只要使用可用内存低于这个数值就会开始清理内存中的进程
        long availMem = info.availMem;

        long appMemory = totalMemory - threshold;
        if (appMemory <= 0) {
            appMemory = totalMemory;
        }
        if (appMemory <= 0) {
            return CACHE_SIZE_MIN_LIMIT; //防止下面为0做被除数
        }

        long targetMemory = availMem * CACHE_SIZE_MAX_LIMIT / appMemory;
        if (targetMemory < CACHE_SIZE_MIN_LIMIT) { //最小1M
            targetMemory = CACHE_SIZE_MIN_LIMIT;
        } else if (targetMemory > CACHE_SIZE_MAX_LIMIT) {
            targetMemory = CACHE_SIZE_MAX_LIMIT;
        }

        if (targetMemory <= 0) {
            return CACHE_SIZE_MIN_LIMIT;
        }

        return targetMemory;
    }

    private long getCacheSize() {
        long size = 0;
        Iterator<Map.Entry<MapId, MMKVHolder>> iterator = dataCache.entrySet().iterator();
        while (iterator.hasNext()) {
            MMKVHolder mmkvHolder = iterator.next().getValue();
            if (mmkvHolder != null && mmkvHolder.mmkv != null) {
                size += mmkvHolder.mmkv.totalSize();
            }
        }
        return size;
    }

    private void trimToSize() {
        long cacheSize = getCacheSize();
        long cacheCapacity = getCacheCapacity();
        if (cacheSize <= cacheCapacity) {
            return;
        }

        final long cTime = SystemClock.uptimeMillis();

        //不超过5min的按照存储空间大小排序，其余按时间排序；从末尾开始删除
        Collections.sort(mapIds, new Comparator<MapId>() {

            // For two entries both used within five minutes, the larger total size sorts first.
            // Otherwise, or when sizes are equal, the more recent getTime sorts first. Example:
            // ages of 2 and 10 minutes skip the size test and sort by time.
            @Override
            public int compare(MapId m1, MapId m2) {
                long t1 = cTime - m1.getTime();
                long t2 = cTime - m2.getTime();
                if (t1 <= CACHE_TIME_LIMIT && t2 <= CACHE_TIME_LIMIT) {
                    MMKVHolder mmkvHolder1 = dataCache.get(m1);
                    MMKVHolder mmkvHolder2 = dataCache.get(m2);
                    long l = mmkvHolder1 != null && mmkvHolder1.mmkv != null ? mmkvHolder1.mmkv.totalSize() : 0;
                    long r = mmkvHolder2 != null && mmkvHolder2.mmkv != null ? mmkvHolder2.mmkv.totalSize() : 0;
                    long diff = r - l;
                    if (diff != 0) {
                        return (int) diff;
                    }

                }
                return (int) (m2.getTime() - m1.getTime());
            }
        });

        // Each removed entry is reported to the observer even if its holder was null. A holder
        // without mmkv frees no size, so the loop goes on to the next entry.
        while (cacheSize > cacheCapacity) {
           int lastIndex = mapIds.size() - 1;
            MapId mapId = mapIds.remove(lastIndex);
            MMKVHolder object = dataCache.remove(mapId);
            if (object != null && object.mmkv != null) {
                cacheSize -= object.mmkv.totalSize();
            }
            if (observer != null) {
                observer.MMCacheDelete(mapId, object);
            }
        }
    }
}
