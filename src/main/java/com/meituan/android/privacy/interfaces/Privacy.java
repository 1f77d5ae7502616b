package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.def.permission.ShellPermission;

/**
 * Entry of the privacy layer: hands out the guarded system services by the caller's key, through
 * PrivacySystemFactory (the installed privacy system's managers, else the default ones), and the
 * permission guard (the installed one, else the shell guard that asks the system alone).
 */
public final class Privacy {

    private Privacy() {
    }

    @Nullable
    public static MtTelephonyManager createTelephonyManager(Context context, String reqId) {
        return PrivacySystemFactory.getInstance().createTelephonyManager(context, reqId);
    }

    @Nullable
    public static MtWifiManager createWifiManager(Context context, String reqId) {
        return PrivacySystemFactory.getInstance().createWifiManager(context, reqId);
    }

    @Nullable
    public static MtLocationManager createLocationManager(Context context, String reqId) {
        return PrivacySystemFactory.getInstance().createLocationManager(context, reqId);
    }

    @Nullable
    public static MtBluetoothAdapter createBluetoothAdapter(String reqId) {
        return PrivacySystemFactory.getInstance().createBluetoothAdapter(reqId);
    }

    @NonNull
    public static IPermissionGuard createPermissionGuard() {
        IPermissionGuardFactory factory = PermissionGuardConfig.getPermissionGuardFactory();
        IPermissionGuard guard = factory != null ? factory.getPermissionGuard() : null;
        return guard != null ? guard : ShellPermission.getInstance();
    }
}
