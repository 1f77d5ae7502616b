package com.meituan.android.privacy.interfaces;

/**
 * Telephony facts as the network code reads them through the privacy layer.
 */
public interface MtTelephonyManager {

    int getNetworkType();

    String getAndroidId();
}
