/*
 * Keeps one process-wide holder that seeds the in-memory location cache in LocationCacheManager
 * from a local storage copy and hands out cached locations only after a permission check. The
 * first init call starts a background thread that reads the stored location and installs it only
 * if it is newer than the one in memory. getLastKnownLocation returns the memory copy when the
 * guard check passes and clears it otherwise. getLastKnownLocationSync falls back to storage,
 * merges it by time and checks again.
 */
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.android.jarvis.Jarvis;

/**
 * 缓存最新的MtLocation,该类会进行鉴权.
 */
public class MtLocationCache {

    /**
     * Set under the lock before the reader thread starts, so repeated or concurrent init calls
     * start at most one thread.
     */
    private volatile boolean mInit;

    /**
     * Created on the first read and reused by later reads.
     */
    private volatile CIPStorageCenter mStorage;

    private static volatile MtLocationCache sInstance;

    private static final String INIT_THREAD_NAME = "privacy_location_cache_reader";

    private MtLocationCache() {

    }

    @NonNull
    public static MtLocationCache getInstance() {
        // Double-checked locking; the volatile field makes other threads see a fully constructed
        // instance.
        if (sInstance == null) {
            synchronized (MtLocationCache.class) {
                if (sInstance == null) {
                    sInstance = new MtLocationCache();
                }
            }
        }
        return sInstance;
    }

    public void init(final Context context) {
        if (mInit) {
            return;
        }
        synchronized (this) {
            // The second check under the lock covers two callers that both passed the unlocked
            // check.
            if (mInit)
                return;
            mInit = true;
            Jarvis.newThread(INIT_THREAD_NAME, new Runnable() {
                @Override
                public void run() {
                    MtLocationCache.this.updateMtLocationCache(readLocalCache(context), LocationCacheManager.getInstance().getCache());
                }
            }).start();
        }
    }

    private void updateMtLocationCache(MtLocation local, MtLocation memory) {
        // A missing location counts as time -1, so any location with a non-negative time wins. For
        // example, local time 1000 against a null memory value (-1) installs the local one, while
        // equal times keep the memory value.
        long localTime = local == null ? -1 : local.getTime();
        long memoryTime = memory == null ? -1 : memory.getTime();
        if (localTime > memoryTime) {
            LocationCacheManager.getInstance().setCache(local);
        }
    }

    private MtLocation readLocalCache(Context context) {
        CIPStorageCenter storage = mStorage;
        if (storage == null) {
            storage = CIPStorageCenter.instance(context, "privacy_location_channel", 2);
            mStorage = storage;
        }
        return LocationCacheManager.getInstance().readLocalCache(storage);
    }

    /**
     * 检测权限并获取内存缓存
     * 内存中的定位信息都会进行鉴权
     */
    public MtLocation getLastKnownLocation(String permissionUri) {
        MtLocation location = LocationCacheManager.getInstance().getCache();
        if (location == null) {
            return null;
        }
        IPermissionGuard pg = Privacy.createPermissionGuard();
        if (pg == null) {
            return null;
        }
        // Only a result of exactly -13 keeps the cached location. Any other result clears the
        // memory cache, so later calls also get null until it is filled again.
        if (pg.checkPermission(null, "Locate.once", "__checkOnly") != -13) {
            LocationCacheManager.getInstance().setCache(null);
            return null;
        }
        return location;
    }

    /**
     * 优先返回内存中鉴过权的定位,再返回sp中缓存的定位(每次调用此方法都会重新鉴权)
     */
    public MtLocation getLastKnownLocationSync(String permissionUri, Context context) {
        MtLocation location = getLastKnownLocation(permissionUri);
        if (location != null) {
            return location;
        }
        MtLocation localLocation = readLocalCache(context);
        // The memory argument is usually null here, because the check just failed or the cache was
        // empty, so a stored location normally gets installed.
        updateMtLocationCache(localLocation, getLastKnownLocation(permissionUri));
        // Goes through the check again, so a location read from storage is returned only if it
        // also passes.
        return getLastKnownLocation(permissionUri);
    }

}
