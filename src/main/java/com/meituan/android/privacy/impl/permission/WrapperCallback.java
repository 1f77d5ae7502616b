/*
 * Wraps an IPermissionCallback: onResult first writes the result code into the monitor record and
 * logs it, then passes the same id and code to the wrapped callback.
 */
package com.meituan.android.privacy.impl.permission;

import com.meituan.android.privacy.impl.LogUtil;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.monitor.PermissionMonitorRecord;

/**
 * Logs the outcome of an asynchronous check or request, then passes it to the caller's callback.
 */
class WrapperCallback implements IPermissionCallback {

    private final IPermissionCallback callback;
    final PermissionMonitorRecord record;

    WrapperCallback(IPermissionCallback callback, PermissionMonitorRecord record) {
        this.callback = callback;
        this.record = record;
    }

    @Override
    public void onResult(String permissionId, int code) {
        if (record != null) {
            // Set before LogUtil.log so the logged record carries this result code.
            record.code = code;
            LogUtil.log(record);
        }
        // Each field may be null and each step is skipped on its own, so logging still happens
        // when no caller callback was given.
        if (callback != null) {
            callback.onResult(permissionId, code);
        }
    }
}
