/*
 * Both overloads end in one loop that asks the guard about each permission and stops at the first
 * refusal.
 */
package com.meituan.android.privacy.proxy;

import android.content.Context;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;

/**
 * Asks the permission guard whether a business holds the given permissions.
 */
class PermissionHelper {

    /**
     * Takes the permission first and the business second, the reverse of the array overload, which
     * it calls with a one-element array.
     */
    static boolean hasPermission(String permissionId, String businessId) {
        return hasPermission(businessId, new String[]{permissionId});
    }

    static boolean hasPermission(String businessId, String[] permissionIds) {
        IPermissionGuard guard = Privacy.createPermissionGuard();
        Context context = PermissionGuard.Instance.guard.getContext(null);
        for (String permissionId : permissionIds) {
            // A result of zero or below counts as refused; an empty permission array passes, since
            // the loop never runs.
            if (guard.checkPermission(context, permissionId, businessId) <= 0) {
                return false;
            }
        }
        return true;
    }
}
