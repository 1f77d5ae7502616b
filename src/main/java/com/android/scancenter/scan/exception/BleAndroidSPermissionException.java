package com.android.scancenter.scan.exception;

/**
 * Scan refused from Android 12 on: a Bluetooth permission is missing.
 */
public class BleAndroidSPermissionException extends Exception {
    public BleAndroidSPermissionException(String message) {
        super(message);
    }
}
