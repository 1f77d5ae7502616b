/*
 * NormalPermission limited to a minimum OS level set through withApi: below that level it counts
 * as not granted and needs no rationale, and from that level onward the parent's checks apply.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.os.Build;
import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.util.List;

public class NormalPermissionWithAPI extends NormalPermission {
    /**
     * The default 0 is below every SDK_INT, so without withApi this class behaves exactly like
     * NormalPermission.
     */
    private int mApiLevel = 0;

    public NormalPermissionWithAPI(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String desc, @NonNull List<String> androidPermissions) {
        super(guard, name, desc, androidPermissions);
    }

    /**
     * Returns this for chaining; for example withApi(29) on an API 28 device makes isSysGranted
     * return false without asking the system.
     */
    public NormalPermissionWithAPI withApi(int level) {
        mApiLevel = level;
        return this;
    }

    @Override
    public boolean isSysGranted(boolean isCache) {
        if (Build.VERSION.SDK_INT >= mApiLevel){
            return super.isSysGranted(isCache);
        }
        return false;
    }

    public boolean isCurrentOsSupported() {
        // True from mApiLevel upward, like the grant check above and the rationale check below.
        return Build.VERSION.SDK_INT >= mApiLevel;
    }

    @Override
    public boolean sysShouldShowRequestPermissionRationale() {
        if (Build.VERSION.SDK_INT >= mApiLevel) {
            return super.sysShouldShowRequestPermissionRationale();
        }
        return false;
    }
}
