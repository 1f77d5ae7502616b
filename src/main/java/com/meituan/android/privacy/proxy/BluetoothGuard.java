package com.meituan.android.privacy.proxy;

import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;

/**
 * Whether a business may make a Bluetooth call: it holds the "Bluetooth" permission and its
 * policy allows the API.
 */
class BluetoothGuard {

    private static final String PERMISSION = "Bluetooth";

    static boolean allowed(String caller, String api) {
        return PermissionHelper.hasPermission(PERMISSION, caller)
                && PrivacyPolicyManager.getPolicy(caller, PERMISSION, api).isEnable();
    }
}
