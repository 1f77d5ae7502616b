/*
 * Implements MtTelephonyManager on top of the system TelephonyManager and the secure settings. The
 * constructor looks up the service once and stores null if there is no context or the lookup
 * throws. Each read then falls back to a fixed value instead of failing.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meituan.android.privacy.interfaces.MtTelephonyManager;

/**
 * Wraps TelephonyManager. With no service the network type is unknown; the Android id is read
 * from the secure settings, empty when there is no context.
 */
public class DefTelephonyMgr extends DefBaseMgr implements MtTelephonyManager {

    /**
     * Null when there is no context or getSystemService threw. getNetworkType checks for this.
     */
    private TelephonyManager manager;

    public DefTelephonyMgr(Context context, String appKey) {
        super(context, appKey);
        if (mContext != null) {
            // Any failure during the lookup is swallowed, leaving manager null.
            try {
                manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getNetworkType() {
        // A missing service gives NETWORK_TYPE_UNKNOWN.
        try {
            return manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getAndroidId() {
        // With no context, this returns the empty string and never touches the settings provider.
        if (mContext == null) {
            return "";
        }
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
