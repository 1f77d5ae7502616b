package com.meituan.android.privacy.interfaces;

/**
 * Told when the privacy mode (every guarded permission refused) is switched on or off.
 */
public interface PrivacyModeChangedListener {
    void onPrivacyModeChanged(boolean privacyOn);
}
