package com.android.scancenter.scan.exception;

/**
 * A pre-scan check failed (permission, adapter, location, scan interval).
 */
public class BleOtherException extends Exception {
    public BleOtherException(String message) {
        super(message);
    }
}
