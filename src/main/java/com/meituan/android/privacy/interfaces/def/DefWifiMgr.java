/*
 * Implements MtWifiManager on top of the system WifiManager, looked up once in the constructor. If
 * the service is absent, each read falls back: Wi-Fi reads as disabled, and the connection info
 * and MAC address read as null. getMacAddress is built on getConnectionInfo.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meituan.android.privacy.interfaces.MtWifiManager;

/**
 * Wraps WifiManager. With no service Wi-Fi reads as off, with no connection and no MAC address.
 */
public class DefWifiMgr extends DefBaseMgr implements MtWifiManager {

    /**
     * Null when there is no context or the lookup threw.
     */
    private WifiManager manager;

    public DefWifiMgr(Context context, String appKey) {
        super(context, appKey);
        if (mContext != null) {
            try {
                // Lookup failures are swallowed, leaving manager null.
                manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean isWifiEnabled() {
        // Short-circuits to false when there is no service.
        return manager != null && manager.isWifiEnabled();
    }

    @Override
    public WifiInfo getConnectionInfo() {
        return manager == null ? null : manager.getConnectionInfo();
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getMacAddress() {
        // Goes through getConnectionInfo, so a missing service or connection gives null instead of
        // throwing.
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
