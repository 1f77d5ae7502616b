package com.meituan.android.common.unionid.oneid;

import android.content.Context;

import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.meituan.android.common.unionid.oneid.cache.OneIdSharePref;

/**
 * Hands out the device's oneid as OneIdSharePref keeps it (the id service that issues it is not
 * part of the app).
 */
public class OneIdHandler {
    private static OneIdHandler sInstance;

    private final Context context;
    private volatile OneIdSharePref sharePref;

    private OneIdHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized OneIdHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OneIdHandler(context);
        }
        return sInstance;
    }

    public void init() {
        if (sharePref == null) {
            sharePref = OneIdSharePref.getInstance(context);
        }
    }

    /**
     * Calls back at once with the stored oneid, or "" when there is none.
     */
    public void getOneId(IOneIdCallback callback) {
        init();
        if (callback != null) {
            callback.call(sharePref.getOneId());
        }
    }
}
