package com.meituan.android.privacy.interfaces;

import android.net.wifi.WifiInfo;

/**
 * Wi-Fi facts as the network code reads them through the privacy layer.
 */
public interface MtWifiManager {

    boolean isWifiEnabled();

    WifiInfo getConnectionInfo();

    String getMacAddress();
}
