package com.meituan.android.privacy.interfaces;

/**
 * Result of a permission check or request: the permission id and its result code.
 */
public interface IPermissionCallback {
    void onResult(String permissionId, int code);
}
