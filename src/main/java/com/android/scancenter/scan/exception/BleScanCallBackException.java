package com.android.scancenter.scan.exception;

/**
 * The system scan reported an error (ScanCallback.SCAN_FAILED_*).
 */
public class BleScanCallBackException extends Exception {
    public BleScanCallBackException(int errorCode) {
        super("scan failed, error code " + errorCode);
    }
}
