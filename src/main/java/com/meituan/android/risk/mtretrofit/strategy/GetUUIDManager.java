/*
 * Caches the device UUID in a singleton and keeps it current through two callbacks from the uuid
 * library. The first getUUID call that finds no cached value loads from the library's own cache
 * and registers the update listener once, guarded by hasRegister under the class lock. Later calls
 * return mUUID, which either listener overwrites whenever it delivers a non-empty value.
 * getSyncUUID is separate: it calls the library's getSyncUUID reflectively and reports a failure
 * event instead of throwing.
 */
package com.meituan.android.risk.mtretrofit.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.ReflectUtil;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;
import com.meituan.uuid.UUIDListener;

public class GetUUIDManager {

    private static final String TAG = "GetUUIDManager";
    private boolean hasRegister;
    public String mUUID;
    /**
     * Volatile so the unlocked check in getInstance never sees a partly built instance.
     */
    private static volatile GetUUIDManager instance;

    public static GetUUIDManager getInstance() {
        if (instance == null) {
            synchronized (GetUUIDManager.class) {
                if (instance == null) {
                    instance = new GetUUIDManager();
                }
            }
        }
        return instance;
    }


    /**
     * uuid 改变的回调
     *
     * @param currentUUID 当前对应的uuid
     * @param oldUUID     之前的，废弃的老 uuid
     */
    public UUIDChangedListener mUUIDChangeListener = new UUIDChangedListener() {
        @Override
        public void notifyChanged(String oldUUID, String currentUUID) {
            LogTracker.trace(TAG, "notifyChanged, oldUUID:" + oldUUID + ", currentUUID:" + currentUUID,true);
            // A non-empty new UUID wins. Otherwise the old one is restored only if it is non-empty
            // and differs, so an empty value never clears the cache.
            if (!TextUtils.isEmpty(currentUUID)) {
                mUUID = currentUUID;
            } else if (!TextUtils.isEmpty(oldUUID) && !oldUUID.equals(mUUID)) {
                mUUID = oldUUID;
            }
        }
    };

    public UUIDListener mUUIDListener = new UUIDListener() {
        @Override
        public void notify(Context context, String uuid) {
            LogTracker.trace(TAG, "notify, uuid:" + uuid,true);
            if (!TextUtils.isEmpty(uuid)) {
                mUUID = uuid;
            }
        }
    };


    public String getUUID(Context context) {
        // Fast path with no locking once any non-empty UUID is known.
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        }
        if (!hasRegister) {
            synchronized (GetUUIDManager.class) {
                // Rechecked under the lock so concurrent first callers register the listener only
                // once. A caller that loses the race returns whatever the winner loaded, which may
                // be empty.
                if (hasRegister) {
                    return mUUID;
                }
                // The cache load may return empty; the change listener passed here and the
                // listener registered next can fill mUUID later.
                mUUID = GetUUID.getInstance().loadUUIDFromSelfCache(context, mUUIDChangeListener);
                GetUUID.getInstance().registerUUIDListener(mUUIDListener);
                hasRegister = true;
            }
        }
        return mUUID;
    }

    public String getSyncUUID(Context context, int scene){
        String uuid = "";
        try {
            Object instance = ReflectUtil.invokeStaticMethod("com.meituan.uuid.GetUUID","getInstance");
            if(instance != null){
                Class listenerClass = Class.forName("com.meituan.uuid.UUIDListener");
                // null is passed as the listener argument, so the UUID comes only from the return
                // value. If the getInstance lookup yields null, the empty string is returned.
                uuid = (String)ReflectUtil.invokeObjectMethod(
                        "getSyncUUID",
                        instance,
                        new Class[] {Context.class,listenerClass},
                        new Object[] {context,null});
            }
        }catch (Exception e){
            // Any reflective failure reports RISK_UUID_FAIL with scene as the status, requireType
            // 0 and sample 100, and the method returns the empty string.
            RiskCommonReport.reportRiskCommonApi(RiskCommonReport.RISK_UUID_FAIL,scene,0,100);
        }
        return uuid;
    }


}
