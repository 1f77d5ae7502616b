/*
 * Hands out DioReader objects for file paths, reusing a reader cached under the file's canonical
 * path while the file's last-modified time still matches the time recorded when it was cached. One
 * shared instance holds the cache. When caching is off, every call builds a fresh reader. Only
 * readers that DioReader.isDioFile accepts are stored.
 */
package com.meituan.dio.easy;

import com.meituan.dio.DioReader;
import com.meituan.dio.utils.LruCache;
import com.meituan.dio.utils.TextUtils;

import java.io.File;
import java.io.IOException;

public class DioReaderCacheManager {
    public static final DioReaderCacheManager INSTANCE = new DioReaderCacheManager();

    private static final int DEFAULT_CACHE_SIZE = 5;
    private boolean mEnableCache = true;
    private int mCacheSize = DEFAULT_CACHE_SIZE;
    private LruCache<String, DioReaderWrapper> mCache;

    private DioReaderCacheManager() {
        // The LRU starts with the default size of 5; setCacheSize rebuilds it with a new capacity.
        mCache = new LruCache<>(mCacheSize);
    }

    /**
     * Returns null for an empty path. If a cached wrapper recorded time 1000 and the file now
     * reports 2000, the wrapper is removed and a new reader is built and cached. A reader that
     * fails isDioFile is still returned but not cached, so the next call builds it again.
     */
    DioReader getDioReader(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        DioReader dioReader = null;

        File dioFile = new File(filePath);

        if (mEnableCache) {
            try {
                // Canonicalising lets different spellings of the same file share one cache key; if
                // it throws, the path as given is used as the key.
                filePath = dioFile.getCanonicalPath();
            } catch (IOException e) {
            }

            DioReaderWrapper wrapper = mCache.get(filePath);

            if (wrapper != null) {
                dioReader = wrapper.dioReader;
                // A file that no longer exists always forces the cached reader to be dropped.
                boolean needFreshCache =
                        dioFile.exists() ? (dioFile.lastModified() != wrapper.lastModifiedTime) : true;

                if (needFreshCache) {
                    mCache.remove(filePath);
                    dioReader = null;
                }
            }
            if (dioReader == null) {
                dioReader = new DioReader(dioFile);

                if (DioReader.isDioFile(dioReader, false)) {
                    wrapper = new DioReaderWrapper(dioReader, dioFile.lastModified());
                    mCache.put(filePath, wrapper);
                }
            }
        } else {
            dioReader = new DioReader(dioFile);
        }

        return dioReader;
    }

    /**
     * 获取DioReader缓存大小
     */
    public int getCacheSize() {
        return mCacheSize;
    }

    /**
     * 设置DioReader缓存大小
     */
    public void setCacheSize(int cacheSize) {
        mCacheSize = (cacheSize <= 0) ? DEFAULT_CACHE_SIZE : cacheSize;
        // Building a new cache object discards every reader cached so far, and a size of zero or
        // less falls back to 5.
        mCache = new LruCache<>(mCacheSize);
    }

    /**
     * 清空DioReader缓存
     */
    public void clear() {
        mCache.evictAll();
    }

    protected static class DioReaderWrapper {
        DioReader dioReader;
        /**
         * Holds -1 only until the constructor stores the File.lastModified value taken when the
         * reader was cached.
         */
        long lastModifiedTime = -1;

        public DioReaderWrapper(DioReader dioReader, long lastModifiedTime) {
            this.dioReader = dioReader;
            this.lastModifiedTime = lastModifiedTime;
        }
    }

    public boolean isEnableCache() {
        return mEnableCache;
    }

    public void setEnableCache(boolean enableCache) {
        mEnableCache = enableCache;
    }
}
