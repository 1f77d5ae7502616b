package com.android.scancenter.scan.exception;

/**
 * The callback does not fit the scan mode.
 */
public class BleIllegalTypeError extends Exception {
    public BleIllegalTypeError(String message) {
        super(message);
    }
}
