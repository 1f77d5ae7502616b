/*
 * Permission backed by the single Android ACTIVITY_RECOGNITION permission, whose answers depend on
 * the OS version: below KitKat it counts as not granted, from KitKat up to but not including Q it
 * counts as granted and needs no rationale, and from Q on the guard's system checker decides.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.os.Build;
import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class MotionPermission extends AbstractPermission {

    public MotionPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String desc) {
        super(guard, name, desc);
    }


    @Override
    public String[] getAndroidPermissions() {
        return new String[] {
                "android.permission.ACTIVITY_RECOGNITION"
        };
    }

    @Override
    public boolean isSysGranted(boolean isCacheMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 4.4前
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 4.4-9, 默认通过
            return true;
        }
        // isCacheMode is passed on unchanged, so only devices on Q or later ever reach a real
        // system check for this permission.
        return mGuard.getSys().checkPermissions(isCacheMode, "android.permission.ACTIVITY_RECOGNITION");
    }

    @Override
    public boolean sysShouldShowRequestPermissionRationale() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 4.4前
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 4.4-9, 无需说明
            return false;
        }
        return mGuard.getSys().shouldShowRequestPermissionRationale("android.permission.ACTIVITY_RECOGNITION");
    }
}
