package com.android.scancenter.scan.chain;

import android.os.Build;
import android.os.SystemClock;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.api.ScannerApi;

import java.util.List;

/**
 * Last link: from Android 7 the system silently ignores a sixth scan started within 30 seconds,
 * so a start that would be one is refused; otherwise the scan starts.
 */
public class BleScanIntervalCheckInterceptor implements ScanPreInterceptor {
    private static final long WINDOW_MILLIS = 30 * 1000;

    private final ScannerApi api;

    public BleScanIntervalCheckInterceptor(ScannerApi api) {
        this.api = api;
    }

    @Override
    public void intercept(ScanPreCheckChain chain) throws Exception {
        List<Long> stops = api.getLastScanTimeList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && stops.size() >= BaseApiScanner.MAX_RECORD_SIZE
                && SystemClock.elapsedRealtime() - stops.get(0) < WINDOW_MILLIS) {
            throw new IllegalStateException("scanning too frequently");
        }
        api.scan(chain.getSetting(), chain.getCallback());
        chain.process();
    }
}
