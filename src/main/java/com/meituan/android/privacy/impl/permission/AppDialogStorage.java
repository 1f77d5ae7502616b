/*
 * Keeps, per business id, which in-app permission dialogs were accepted or denied and when each
 * was last shown, persisted as JSON through CIPStorageCenter. The shared singleton opens the
 * "permission" storage once. getBusinessStorage builds a BusinessStorage and loads its map from
 * the key "businessId:" plus the id. Lookups read that in-memory map, while savePermissionState
 * updates it and writes the whole map back, so answers reflect stored data only after loading.
 */
package com.meituan.android.privacy.impl.permission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AppDialogStorage {
    public static final Integer STATE_DENIED = 1, STATE_ACCEPT = 2;
    /**
     * 3,600,000 ms; the cast makes the whole product a long.
     */
    private static final long MS_ONE_HOUR = (long) 60 * 60 * 1000;
    private static final int STORAGE_VERSION = 1;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppDialogStorage sStorage;
    @NonNull
    private final CIPStorageCenter mCenter;

    public AppDialogStorage(@NonNull Context context, @NonNull PermissionGuard permissionGuard) {
        mCenter = CIPStorageCenter.instance(context, "permission", 2);
        int version = mCenter.getInteger("version", 1);
        // Data stored under another format version is wiped; a missing version reads as 1 and
        // keeps the data.
        if (version != STORAGE_VERSION) {
            mCenter.clearByDefaultConfig();
        }
        mCenter.getInteger("version", 1);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static AppDialogStorage getInstance(@NonNull Context context) {
        if (sStorage == null) {
            synchronized (AppDialogStorage.class) {
                if (sStorage == null) {
                    sStorage = new AppDialogStorage(context, PermissionGuard.Instance.guard);
                }
            }
        }
        return sStorage;
    }

    /**
     * Each call makes a fresh object and reads storage synchronously; two instances for one id
     * hold separate map copies.
     */
    @WorkerThread
    public BusinessStorage getBusinessStorage(String businessId) {
        BusinessStorage bs = new BusinessStorage(businessId);
        bs.load();
        return bs;
    }

    public class BusinessStorage {

        private static final String KEY_BUSINESS_PREFIX = "businessId:";
        private final Map<String, PermissionState> permission2State = new ConcurrentHashMap<>();
        private final String businessId;
        private final ICIPSerializer<BusinessStorage> cipSerializer = new ICIPSerializer<BusinessStorage>() {
            @Override
            public BusinessStorage deserializeFromString(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Expected shape: {"perm":{"state":2,"lastTs":5000}}.
                            JSONObject stateJson = jsonObject.getJSONObject(key);
                            PermissionState permissionState = new PermissionState();
                            permissionState.state = stateJson.getInt("state");
                            permissionState.lastShowTime = stateJson.getLong("lastTs");
                            permission2State.put(key, permissionState);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }

            @Override
            public String serializeAsString(BusinessStorage businessStorage) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, PermissionState> entry : permission2State.entrySet()) {
                        PermissionState state = entry.getValue();
                        String key = entry.getKey();
                        JSONObject stateJson = new JSONObject();
                        stateJson.put("state", state.state);
                        stateJson.put("lastTs", state.lastShowTime);
                        jsonObject.put(key, stateJson);
                    }
                    return jsonObject.toString();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }
        };

        public BusinessStorage(String businessId) {
            this.businessId = businessId;
        }

        @WorkerThread
        private void load() {
            mCenter.getObject(KEY_BUSINESS_PREFIX + businessId, cipSerializer);
        }

        /**
         * Checks the dialog id, then the super permission name; either one stored as STATE_ACCEPT
         * counts, and empty names are skipped.
         */
        public boolean isAcceptInApp(AbstractPermission permission) {
            String[] permissionNames = new String[]{
                    permission.getAppDialogPermissionId(),
                    permission.getDialogSuperPermissionName()
            };
            for (String permissionName : permissionNames) {
                if (!TextUtils.isEmpty(permissionName)) {
                    PermissionState state = permission2State.get(permissionName);
                    if (state != null) {
                        // STATE_ACCEPT is an Integer, so the int state is boxed and compared by
                        // value.
                        if (STATE_ACCEPT.equals(state.state)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * A null state keeps the previous state, or 0 if none was stored; the show time is always
         * reset to now and the whole map is persisted at once.
         */
        public void savePermissionState(String permissionName, Integer state) {
            PermissionState permissionState = new PermissionState();
            if (state != null) {
                permissionState.state = state;
            } else {
                PermissionState oldState = permission2State.get(permissionName);
                if (oldState != null) {
                    permissionState.state = oldState.state;
                }
            }
            permissionState.lastShowTime = System.currentTimeMillis();
            permission2State.put(permissionName, permissionState);
            mCenter.setObject(KEY_BUSINESS_PREFIX + businessId, this, cipSerializer);
        }

        public boolean shouldShowPermissionDialog(PrivacyPolicy policy, AbstractPermission permission) {
            if (permission == null) {
                return false;
            }
            // The interval is in hours; zero or negative means the dialog is never throttled.
            if (policy.getIntervalShowAppAlert() <= 0) {
                return true;
            }
            String permissionName = permission.getAppDialogPermissionId();
            PermissionState state = permission2State.get(permissionName);
            if (state != null) {
                // Only the dialog id is consulted. Example: interval 24, last shown 10 hours ago
                // gives 36,000,000 ms, not above 86,400,000, so false; the long cast keeps large
                // intervals from overflowing int.
                return System.currentTimeMillis() - state.lastShowTime > (long) policy.getIntervalShowAppAlert() * MS_ONE_HOUR;
            }
            return true;
        }

        /**
         * state holds STATE_DENIED, STATE_ACCEPT, or 0 when saved with no prior state.
         */
        private class PermissionState {
            private int state;
            private long lastShowTime;
        }
    }
}
