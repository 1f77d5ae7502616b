/*
 * Holds one queued permission request (dialog type, business id, permission id, callback) that
 * waits in an activity's queue until the single dialog slot is free.
 */
package com.meituan.android.privacy.impl.permission;

import com.meituan.android.privacy.interfaces.IPermissionCallback;

public class RequestPermissionInfo {
    public String permissionId;

    public String dialogType;

    public String businessId;

    public IPermissionCallback callback;

    public RequestPermissionInfo(String _dialogType, String _businessId, String _permissionId, IPermissionCallback _callback) {
        permissionId = _permissionId;
        dialogType = _dialogType;
        businessId = _businessId;
        callback = _callback;
    }

}
