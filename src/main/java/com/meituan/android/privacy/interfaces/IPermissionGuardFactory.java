package com.meituan.android.privacy.interfaces;

import android.support.annotation.Nullable;

/**
 * Supplies the permission guard of the installed privacy system.
 */
public interface IPermissionGuardFactory {
    @Nullable
    IPermissionGuard getPermissionGuard();
}
