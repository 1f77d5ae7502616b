package com.meituan.android.privacy.interfaces;

/**
 * Told when the primary clip changes.
 */
public interface IClipboardCallback {
    void onPrimaryClipChanged();
}
