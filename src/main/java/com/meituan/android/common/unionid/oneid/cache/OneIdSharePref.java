/*
 * Stores two strings in one private SharedPreferences file through a process-wide singleton built
 * on the application context. Both getters return "" when nothing is stored.
 */
package com.meituan.android.common.unionid.oneid.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the oneid and the locally simulated oneid that {@link OneIdProvider} answers and saves.
 */
public class OneIdSharePref {
    private static final String SP_NAME = "oneid_store";
    private static final String KEY_ONE_ID = "oneid";
    private static final String KEY_LOCAL_ID = "localId";
    private static OneIdSharePref sInstance;
    private final SharedPreferences mSp;

    private OneIdSharePref(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized OneIdSharePref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OneIdSharePref(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getOneId() {
        return mSp.getString(KEY_ONE_ID, "");
    }

    public void setOneId(String oneId) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getOneId already sees the new id.
        mSp.edit().putString(KEY_ONE_ID, oneId).apply();
    }

    public String getLocalSimulatedOneid() {
        return mSp.getString(KEY_LOCAL_ID, "");
    }

    public void setLocalSimulatedOneid(String localId) {
        mSp.edit().putString(KEY_LOCAL_ID, localId).apply();
    }
}
