/*
 * Reports whether the app holds one permission, by comparing the support library's self-check
 * result with PERMISSION_GRANTED.
 */
package com.dianping.horaitv.horaibase.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionCheckHelper {

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
