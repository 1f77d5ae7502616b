package com.android.meituan.multiprocess;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Fetches the binder of a module served in another process: asks that process's IPC content
 * provider (its authority registered in IPCServiceManager) by a call of the given method with the
 * module name, and takes the binder from the BinderParcelable of the answer.
 */
class IPCBrigeManager {

    private static final IPCBrigeManager sInstance = new IPCBrigeManager();

    static IPCBrigeManager getInstance() {
        return sInstance;
    }

    IBinder getServiceBrige(String processName, String method, String moduleName, Context context) {
        String authorities = IPCServiceManager.getInstance().getAuthorities(processName);
        if (context == null || TextUtils.isEmpty(authorities)) {
            IPCLog.log("no IPC provider for process " + processName);
            return null;
        }
        try {
            Bundle result = context.getContentResolver().call(Uri.parse("content://" + authorities), method, moduleName, null);
            if (result == null) {
                return null;
            }
            result.setClassLoader(BinderParcelable.class.getClassLoader());
            BinderParcelable parcelable = result.getParcelable(IPCLog.PARAM_RESULT);
            return parcelable == null ? null : parcelable.getBinder();
        } catch (RuntimeException e) {
            IPCLog.log("get binder of " + moduleName + " failed: " + e.getMessage());
            return null;
        }
    }
}
