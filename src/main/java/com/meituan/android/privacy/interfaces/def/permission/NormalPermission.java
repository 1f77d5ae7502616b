/*
 * Permission mapped to a caller-supplied list of Android permissions; the grant state is decided
 * by the guard's system checker over the whole list in one call, while a rationale is needed as
 * soon as any single entry needs one.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.util.List;

public class NormalPermission extends AbstractPermission {
    /**
     * android对应的系统权限
     */
    @NonNull
    private final List<String> mAndroidPermissions;

    public NormalPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String desc, @NonNull List<String> androidPermissions) {
        super(guard, name, desc);
        mAndroidPermissions = androidPermissions;
    }

    /**
     * 系统权限是否获取
     */
    @Override
    public boolean isSysGranted(boolean isCache) {
        // isCache is passed through unchanged, and the array comes from getAndroidPermissions, so
        // each call works on a new copy of the list.
        return mGuard.getSys().checkPermissions(isCache, getAndroidPermissions());
    }

    @Override
    public boolean sysShouldShowRequestPermissionRationale() {
        for (String permission : mAndroidPermissions) {
            if (mGuard.getSys().shouldShowRequestPermissionRationale(permission)){
                return true;
            }
        }
        return false;
    }


    @Override
    public String[] getAndroidPermissions() {
        // toArray with an empty array allocates a new array each time, so callers cannot change
        // mAndroidPermissions through the result.
        return mAndroidPermissions.toArray(new String[0]);
    }
}
