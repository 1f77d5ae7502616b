/*
 * Keeps a directory of cached files capped at a number of files and evicts the least recently used
 * file when a new one would pass the cap. The constructor scans the directory once, counting each
 * file as one unit and recording its last-modified time. get and put then refresh those times in
 * the synchronized map, and put deletes the file with the oldest time until the new one fits. The
 * map and the atomic counter are the only record of usage, so a file counts only after the
 * constructor's scan or a call to put.
 */
package com.meituan.android.common.kitefly.utils;

import com.meituan.android.common.kitefly.KiteFly;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FileCountLimitedDiscCache {
    private final File cacheDir;
    /**
     * Maps each tracked file to its last-use time in milliseconds. Iterating over it needs the
     * map's own lock, because Collections.synchronizedMap guards only single calls.
     */
    private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maximum number of tracked files; the public constructor sets it to 7.
     */
    private int sizeLimit;
    /**
     * Number of tracked files, since getSize weighs each file as 1.
     */
    private final AtomicInteger cacheSize;

    private FileCountLimitedDiscCache(File cacheDir, int sizeLimit) {
        this.cacheDir = cacheDir;
        this.sizeLimit = sizeLimit;
        this.cacheSize = new AtomicInteger();
        this.calculateCacheSizeAndFillUsageMap();
    }

    public FileCountLimitedDiscCache(File cacheDir) {
        this(cacheDir, 7);
    }

    private void calculateCacheSizeAndFillUsageMap() {
        try {
            if (cacheDir == null || lastUsageDates == null) {
                return;
            }
            // The result of mkdirs is not checked. If the directory is still missing, listFiles
            // returns null and the count stays zero.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            int size = 0;
            File[] cachedFiles = cacheDir.listFiles();
            if (cachedFiles != null) {
                for (File cachedFile : cachedFiles) {
                    size += getSize(cachedFile);
                    lastUsageDates.put(cachedFile, cachedFile.lastModified());
                }
                // Example: a directory holding 3 files starts with cacheSize 3 and three map
                // entries stamped with their modification times.
                cacheSize.set(size);
            }
        } catch (Throwable e) {
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

    private int getSize(File file) {
        // Every file weighs 1, so sizeLimit is a file count, not a byte size.
        return 1;
    }

    /**
     * Returns file object (not null) for incoming parameters. It does not mean that file really
     * exists on file system.
     */
    public File get(String key) {
        synchronized (lastUsageDates) {
            Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
            Iterator<Map.Entry<File, Long>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<File, Long> entry = iterator.next();
                File file = entry.getKey();
                // Matching compares only file names, so a key is a bare name inside cacheDir.
                if (file.getName().equals(key)) {
                    Long currentTime = System.currentTimeMillis();
                    // Both the file's timestamp and its map entry are refreshed, so the recency
                    // also survives a rescan by a later instance.
                    file.setLastModified(currentTime);
                    lastUsageDates.put(file, currentTime);
                    debug();
                    return file;
                }
            }
        }
        // An unknown key gets a path in cacheDir with no map entry and no count change. The file
        // joins the cache only when it is passed to put.
        File newFile = new File(cacheDir, key);
        debug();
        return newFile;
    }

    /**
     * Clears cache.
     */
    public void clear() {
        try {
            if (lastUsageDates != null) {
                // The map and counter are reset before the files are deleted, and the delete
                // results are not checked.
                lastUsageDates.clear();
                cacheSize.set(0);
                if (cacheDir != null) {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            if (KiteFly.isDebug) {
                throwable.printStackTrace();
            }
        }
    }

    public void put(String key, File file) {
        try {
            int valueSize = getSize(file);
            int curCacheSize = cacheSize.get();
            // Example with limit 7 and 7 tracked files: 7 + 1 > 7, so removeNext deletes the
            // oldest file, the count drops to 6, and adding the new file brings it back to 7.
            // removeNext returns 0 when the map is empty, which ends the loop even if the limit is
            // still exceeded.
            while (curCacheSize + valueSize > sizeLimit) {
                int freedSize = removeNext();
                if (freedSize == 0) break;
                curCacheSize = cacheSize.addAndGet(-freedSize);
            }
            cacheSize.addAndGet(valueSize);

            Long currentTime = System.currentTimeMillis();
            // The file and its map entry get the same timestamp, matching how get refreshes a hit.
            file.setLastModified(currentTime);
            lastUsageDates.put(file, currentTime);
            debug();
        } catch (Throwable throwable) {
            if (KiteFly.isDebug) {
                throwable.printStackTrace();
            }
        }

    }

    private int removeNext() {
        try {
            if (lastUsageDates.isEmpty()) {
                return 0;
            }
            Long oldestUsage = null;
            File mostLongUsedFile = null;
            Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
            synchronized (lastUsageDates) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (mostLongUsedFile == null) {
                        mostLongUsedFile = entry.getKey();
                        oldestUsage = entry.getValue();
                    } else {
                        Long lastValueUsage = entry.getValue();
                        // Strict less-than means that among equal timestamps, the entry met first
                        // in hash iteration order is evicted.
                        if (lastValueUsage < oldestUsage) {
                            oldestUsage = lastValueUsage;
                            mostLongUsedFile = entry.getKey();
                        }
                    }
                }
            }
            // The weight is read before deletion, and the map entry is removed only when the file
            // delete succeeds.
            int fileSize = getSize(mostLongUsedFile);
            if (mostLongUsedFile != null) {
                if (mostLongUsedFile.delete()) {
                    lastUsageDates.remove(mostLongUsedFile);
                }
            }
            return fileSize;
        } catch (Throwable throwable) {
            if (KiteFly.isDebug) {
                throwable.printStackTrace();
            }
        }
        return 0;
    }

    private void debug() {
    }
}
