package com.meituan.android.privacy.interfaces.def;

import android.content.Context;

/**
 * Base of the default managers: keeps the application context (null when none is given) and the
 * caller's key.
 */
public class DefBaseMgr {

    protected Context mContext;
    protected String appKey;

    public DefBaseMgr(Context context, String appKey) {
        this.mContext = context == null ? null : context.getApplicationContext();
        this.appKey = appKey;
    }
}
