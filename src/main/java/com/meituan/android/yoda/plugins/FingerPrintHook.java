package com.meituan.android.yoda.plugins;

/**
 * Supplies the device fingerprint that verification requests carry.
 */
public interface FingerPrintHook {
    String requestfingerPrint();
}
