package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.def.DefTelephonyMgr;
import com.meituan.android.privacy.interfaces.def.DefWifiMgr;

/**
 * Entry of the privacy layer: hands out the guarded system services by the caller's key. With no
 * privacy system installed these are the default managers.
 */
public final class Privacy {

    private Privacy() {
    }

    @Nullable
    public static MtTelephonyManager createTelephonyManager(Context context, String reqId) {
        return new DefTelephonyMgr(context, reqId);
    }

    @Nullable
    public static MtWifiManager createWifiManager(Context context, String reqId) {
        return new DefWifiMgr(context, reqId);
    }
}
