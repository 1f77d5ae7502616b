package com.android.scancenter.scan.exception;

/**
 * The system scan could not start; hasLeScanner is null below API 21.
 */
public class BleDisableScanError extends Exception {
    public BleDisableScanError(boolean bluetoothEnabled, Boolean hasLeScanner) {
        super("scan could not start, bluetooth enabled: " + bluetoothEnabled + ", le scanner: " + hasLeScanner);
    }
}
