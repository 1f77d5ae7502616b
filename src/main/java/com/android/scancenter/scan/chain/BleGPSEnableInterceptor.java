package com.android.scancenter.scan.chain;

import android.os.Build;

import com.android.scancenter.scan.util.ContextUtils;

/**
 * Up to Android 11 a BLE scan finds nothing while location is off.
 */
public class BleGPSEnableInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) throws Exception {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && !ContextUtils.isGPSEnable(chain.getContext())) {
            throw new IllegalStateException("location is off");
        }
        chain.process();
    }
}
