/*
 * On API 23 to 30, refuses with SecurityException when neither fine nor coarse location is
 * granted; either one is enough, and other versions pass unchecked to the next interceptor.
 */
package com.android.scancenter.scan.chain;

import android.Manifest;
import android.os.Build;

import com.android.scancenter.scan.util.ContextUtils;

/**
 * From Android 6 to 11 a BLE scan finds nothing without a location permission.
 */
public class LocationPermissionInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R
                && !ContextUtils.hasSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION, chain.getContext())
                && !ContextUtils.hasSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION, chain.getContext())) {
            throw new SecurityException("no location permission");
        }
        chain.process();
    }
}
