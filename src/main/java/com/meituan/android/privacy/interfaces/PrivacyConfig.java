package com.meituan.android.privacy.interfaces;

/**
 * Options the host app hands to the privacy layer at start (PrivacyProxy.init).
 */
public class PrivacyConfig {
}
