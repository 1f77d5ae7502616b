/*
 * Refuses a batch-mode scan below API 21 by throwing, which stops the chain before the scan
 * starts; any other mode or version passes on to the next interceptor.
 */
package com.android.scancenter.scan.chain;

import android.os.Build;

import com.android.scancenter.scan.setting.ScanSetting;

/**
 * A batch scan needs the API 21 scanner.
 */
public class BatchScanSettingInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) throws Exception {
        if (chain.getSetting().getScanMode() == ScanSetting.BatchScan
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new IllegalArgumentException("batch scan needs Android 5.0");
        }
        chain.process();
    }
}
