/*
 * Turns the arrays from a system permission request into one pass/fail result, recording each
 * grant in the guard's in-memory set and, on API 23 to 25 where Sys.VERSION_ENABLE is true, in the
 * persisted store.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class PermissionUtils {
    public static boolean checkResults(Context appContext, final String[] permissions,
                                       final int[] grantResults, PermissionGuard mGuard) {
        if (grantResults == null || grantResults.length == 0) {
            // 没有授权结果，终止
            return false;
        }
        // 校验响应系统权限申请Callback合法性
        for (int i = 0; i < grantResults.length; i++) {
            boolean success = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            addPermissionStatus(appContext,permissions[i], success);
            if (success) {
                mGuard.hasSysPermissions.add(permissions[i]);
            } else {
                return false;
            }
        }
        return true;
    }

    private static void addPermissionStatus(Context context, String key,boolean value) {
        if (Sys.VERSION_ENABLE) {
            CIPStorageCenterHelper.getInstance(context).mCenter.setBoolean(key, value);
        }
    }

}
