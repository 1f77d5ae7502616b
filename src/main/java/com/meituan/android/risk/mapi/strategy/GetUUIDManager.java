/*
 * Keeps a process-wide cached UUID for the risk code. getUUID returns the cached value. On its
 * first call it loads the UUID from the uuid library's own cache and registers two listeners that
 * keep mUUID current as the library reports new values. getSyncUUID works apart from this: it
 * reaches the library's synchronous lookup through reflection and leaves the cache alone.
 */
package com.meituan.android.risk.mapi.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mapi.utils.ReflectUtil;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;
import com.meituan.uuid.UUIDListener;

/**
 * @Description: 控制UUID的获取逻辑
 */
public class GetUUIDManager {

    private final static String TAG = "GetUUIDManager";

    private volatile static GetUUIDManager instance = null;

    public String mUUID;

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

    public String getUUID(Context context) {
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        }
        // Double-checked on hasRegister so one thread loads and registers; until a listener fires,
        // callers can still get the empty or null value the cache load returned.
        if (!hasRegister) {
            synchronized (GetUUIDManager.class) {
                if (!hasRegister) {
                    mUUID = GetUUID.getInstance().loadUUIDFromSelfCache(context, mUUIDChangeListener);
                    GetUUID.getInstance().registerUUIDListener(mUUIDListener);
                    hasRegister = true;
                }
            }
        }
        return mUUID;

    }


    public String getSyncUUID(Context context, int code) {
        String uuid = "";
        try {
            Object getUUID = ReflectUtil.invokeStaticMethod("com" +
                    ".meituan.uuid.GetUUID", "getInstance");

            if (getUUID != null) {
                // Calls getSyncUUID(Context, UUIDListener) with a null listener; if getInstance
                // returns null, the empty default is kept.
                uuid = (String) ReflectUtil.invokeObjectMethod("getSyncUUID",
                        getUUID, new Class[]{Context.class, Class.forName
                                ("com.meituan.uuid.UUIDListener")}, new Object[]{context, null});
            }

        } catch (Exception e) {
            // Any reflection failure, such as a missing class or method, is reported as
            // RISK_UUID_FAIL with the caller's code, time 0 and error type 100.
            RiskCommonReport.reportRiskCommonApi(RiskCommonReport
                    .RISK_UUID_FAIL, code, 0, 100);
            uuid = "";
        }
        return uuid;
    }

    private boolean hasRegister;

    public UUIDChangedListener mUUIDChangeListener = new UUIDChangedListener() {
        @Override
        public void notifyChanged(String oldUUID, String currentUUID) {
            LogTracker.trace(TAG, "notifyChanged, oldUUID:" + oldUUID + ", " +
                    "currentUUID:" + currentUUID, true);
            if (!TextUtils.isEmpty(currentUUID)) {
                mUUID = currentUUID;
                return;
            }
            // An empty currentUUID falls back to a non-empty oldUUID that differs from the cache;
            // for example ("u1", "") with mUUID "u2" sets mUUID to "u1".
            if (TextUtils.isEmpty(oldUUID) || oldUUID.equals(mUUID)) {
                return;
            }
            mUUID = oldUUID;
        }
    };

    public UUIDListener mUUIDListener = new UUIDListener() {
        @Override
        public void notify(Context context, String uuid) {
            LogTracker.trace(TAG, "notify, uuid:" + uuid, true);
            if (!TextUtils.isEmpty(uuid)) {
                mUUID = uuid;
            }
        }
    };


}
