/*
 * Checks the Bluetooth permission that the running Android version needs and throws
 * SecurityException when it is missing, so the chain never reaches the scan; otherwise it hands on
 * to the next interceptor.
 */
package com.android.scancenter.scan.chain;

import android.Manifest;
import android.os.Build;

import com.android.scancenter.scan.util.ContextUtils;

/**
 * From Android 12 a scan needs BLUETOOTH_SCAN; before, BLUETOOTH and BLUETOOTH_ADMIN.
 */
public class BluePermissionInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) throws Exception {
        // Above R means API 31 and up, where BLUETOOTH_SCAN alone is enough; older versions need
        // both BLUETOOTH and BLUETOOTH_ADMIN, and lacking either one refuses the scan.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (!ContextUtils.hasSelfPermission(Manifest.permission.BLUETOOTH_SCAN, chain.getContext())) {
                throw new SecurityException("no permission " + Manifest.permission.BLUETOOTH_SCAN);
            }
        } else if (!ContextUtils.hasSelfPermission(Manifest.permission.BLUETOOTH, chain.getContext())
                || !ContextUtils.hasSelfPermission(Manifest.permission.BLUETOOTH_ADMIN, chain.getContext())) {
            throw new SecurityException("no bluetooth permission");
        }
        chain.process();
    }
}
