/*
 * Permission with no Android counterpart: it always counts as granted, never needs a rationale,
 * and returns a null Android permission list.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class NonSystemPermission extends AbstractPermission {
    public NonSystemPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String desc) {
        super(guard, name, desc);
    }

    /**
     * 系统权限是否获取
     */
    @Override
    public boolean isSysGranted(boolean isCacheMode) {
        return true;
    }

    @Override
    public boolean sysShouldShowRequestPermissionRationale() {
        return false;
    }


    @Override
    public String[] getAndroidPermissions() {
        // ShellPermission.checkPermission tests for this null and returns 2 at once, before any
        // system query.
        return null;
    }
}
