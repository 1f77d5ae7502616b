package com.android.scancenter.scan.exception;

/**
 * An equal ScanSetting is already being scanned.
 */
public class BleRepetitionScanRequestError extends Exception {
    public BleRepetitionScanRequestError() {
        super("repeated scan request");
    }
}
