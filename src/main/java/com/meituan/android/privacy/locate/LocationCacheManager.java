/*
 * Keeps the last valid location in memory and persists it to a CIPStorageCenter channel, with disk
 * reads and writes on new Jarvis threads. writeCache updates memory at once and writes to storage
 * at most once every 3 seconds. readCacheAndDoWork hands back a fresh in-memory location directly;
 * otherwise it reads storage in the background and reports the location plus an expired flag
 * through CacheListener. isExpired adds a random 0–5 minute delay when the interval is exactly 15
 * minutes. Background tasks call init themselves before touching mStorage.
 */
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.LocationUtils;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.util.Random;

/**
 * 位置信息缓存管理，包含内存缓存和磁盘缓存，磁盘读写在子线程进行
 */

public class LocationCacheManager {

    public static final String CHANNEL_LOCATION_CACHE = "privacy_location_channel";
    public static final String KEY_LOCATION_CACHE = "privacy_location_cache_v2";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LocationCacheManager sInstance;

    private CIPStorageCenter mStorage;

    //内存中缓存的位置信息，可能为空
    private volatile MtLocation mCache;

    // 主进程是否第一次执行read
    private boolean mFirstInMainProcess = true;

    private MtLocation mTmpLocation;

    private boolean mInit;
    private long mLastWriteTime;
    private static final long MIN_WRITE_CACHE_INTERVAL = 3000;

    /**
     * Random extra delay in [0, 300000) ms, drawn again each time a 15-minute cache expires.
     */
    private long mRandomTime = new Random().nextInt(RANDOM_EXPIRED_TIME);

    private LocationCacheManager() {
    }

    @NonNull
    public static LocationCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (LocationCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new LocationCacheManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        if (mInit) {
            return;
        }

        synchronized (this) {
            // Checked again under the lock so concurrent callers create the storage only once.
            if (mInit) {
                return;
            }
            mStorage = CIPStorageCenter.instance(context, CHANNEL_LOCATION_CACHE, 2);
            mInit = true;
        }
    }

    /**
     * 写内存缓存
     *
     * @param location 外部传入的缓存信息
     */
    public void setCache(MtLocation location) {
        mCache = location;
    }

    /**
     * 获取缓存位置，设置了拦截器时先经拦截器处理并写回内存缓存
     *
     * @return 缓存的位置信息，可能为null
     */
    public MtLocation getCache() {
        LocationConfig.ILocationInterceptor interceptor = LocationConfig.getLocationInterceptor();
        if (interceptor != null) {
            // The interceptor's output replaces mCache, so the next call intercepts the
            // already-intercepted value.
            mCache = interceptor.intercept(mCache);
        }
        return mCache;
    }

    /**
     * 写缓存到磁盘
     *
     * @param context
     * @param location 位置缓存到文件
     */
    public void writeCache(Context context, MtLocation location) {
        // Locations with invalid coordinates are ignored entirely, in memory and on disk.
        if (!LocationUtils.isValidLatLon(location)) {
            return;
        }

        // 同一个位置对象不重复写入
        if (mTmpLocation == location) {
            return;
        }
        mTmpLocation = location;
        mCache = location;
        // After any write, a later main-process read with empty memory goes to disk instead of
        // returning null.
        mFirstInMainProcess = false;

        writeCacheIfAllowed(context, location);
    }

    private void writeCacheIfAllowed(@NonNull final Context context, final MtLocation location) {

        long curTime = System.currentTimeMillis();
        // Throttle: with a write at t=0, a call at t=2000 updates memory only, and one at t=3500
        // is persisted.
        if (curTime - mLastWriteTime < MIN_WRITE_CACHE_INTERVAL) {
            return;
        }
        mLastWriteTime = System.currentTimeMillis();
        Jarvis.newThread("privacy-location-write", new Runnable() {
            @Override
            public void run() {
                init(context.getApplicationContext());
                try {
                    // Storage failures are swallowed; the memory cache already holds the location.
                    mStorage.setParcelable(KEY_LOCATION_CACHE, location);
                } catch (Throwable e) {

                }
            }
        }).start();
    }

    /**
     * 读取缓存的位置信息
     *
     * @param context
     * @param uploadFlag 不影响缓存是否有效
     * @param interval   周期间隔, 实时定位之后的内存缓存有效时间
     * @param listener   读取缓存后的回调监听
     */
    public void readCacheAndDoWork(Context context, final boolean uploadFlag, final long interval,
                                   @NonNull final CacheListener listener) {
        MtLocation cacheLoc = mCache;
        if (cacheLoc != null) {
            long time = cacheLoc.getTime();
            boolean isExpired = isExpired(time, interval);
            if (isExpired) {
                realRead(context, uploadFlag, interval, listener);
            } else {
                listener.onLocationCachePrepared(cacheLoc, false);
            }
        } else {
            if (ProcessUtils.isMainProcess(context)) {
                // The first main-process read with no memory cache returns null with needUpload
                // true and skips the disk.
                if (mFirstInMainProcess) { //管理器第一次执行读操作直接返回空
                    mFirstInMainProcess = false;
                    listener.onLocationCachePrepared(null, true);
                } else {//非首次，每次必须重新读取文件
                    realRead(context, uploadFlag, interval, listener);
                }
            } else {
                realRead(context, uploadFlag, interval, listener);
            }
        }
    }

    private boolean isExpired(long time, long interval) {
        boolean isExpireTime = false;
        boolean isFeatureExpire = false;
        // Example: interval 900000 and mRandomTime 120000 give a threshold of 1020000 ms; once
        // exceeded, a new random delay is drawn.
        if (interval == SPECIAL_CACHE_TIME) {
            interval = interval + mRandomTime; //增加随机化延时时间
            isFeatureExpire = true;
        }
        if (System.currentTimeMillis() - time > interval) {
            isExpireTime = true;
        }

        if (isFeatureExpire && isExpireTime) { //缓存过期场景发生
            mRandomTime = new Random().nextInt(RANDOM_EXPIRED_TIME); //重新计算一轮随机
        }

        return isExpireTime;
    }

    /**
     * 在子线程读取本地缓存的位置信息
     *
     * @param listener 读取缓存后的回调监听
     * @param interval 缓存有效期
     */
    private void realRead(final Context context, final boolean uploadFlag, final long interval, @NonNull final CacheListener listener) {
        Jarvis.newThread("privacy-location-read", new Runnable() {
            @Override
            public void run() {
                MtLocation location = null;
                try {
                    init(context.getApplicationContext());
                    location = readLocalCache(mStorage);
                    if (location != null) {
                        mCache = location;
                    }
                } catch (Exception e) {

                }

                // Reads mCache rather than the disk result, so a failed read still falls back to
                // whatever memory holds.
                location = mCache;
                // A missing location counts as expired, so the listener is asked to upload.
                boolean exp = location == null || isExpired(location.getTime(), interval);
                listener.onLocationCachePrepared(location, exp);
            }
        }).start();
    }

    MtLocation readLocalCache(CIPStorageCenter storage) {
        MtLocation location;
        try {
            location = storage.getParcelable(KEY_LOCATION_CACHE, MtLocation.CREATOR);
            if (location != null && location.getExtras() != null) {
                // Setting the class loader before isEmpty(), which forces the extras to unparcel,
                // lets MtLocation's classes resolve; any failure yields null.
                location.getExtras().setClassLoader(MtLocation.class.getClassLoader());
                location.getExtras().isEmpty(); //触发extras反序列化
            }
        } catch (Throwable tr) {
            location = null;
        }
        return location;
    }

    public interface CacheListener {
        /**
         * needUpload is the expired flag: true when the location is null or older than the
         * interval.
         */
        void onLocationCachePrepared(@Nullable MtLocation location, boolean needUpload);
    }

    //间隔至少15分钟
    private static final int SPECIAL_CACHE_TIME = 900000;
    //随机时间5分钟
    private static final int RANDOM_EXPIRED_TIME = 300000;
}
