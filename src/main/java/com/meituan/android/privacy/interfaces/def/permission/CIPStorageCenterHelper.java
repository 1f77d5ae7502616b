/*
 * Lazily creates one shared CIPStorageCenter store on the "permission_mo_cache" channel;
 * PermissionUtils writes per-permission grant flags into it and Sys reads them back.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.cipstorage.CIPStorageCenter;

public class CIPStorageCenterHelper {
    public final CIPStorageCenter mCenter;
    public static CIPStorageCenterHelper helper;
    private String cipChannle = "permission_mo_cache";

    private CIPStorageCenterHelper(@NonNull Context context) {
        mCenter = CIPStorageCenter.instance(context, cipChannle, 2);
    }

    public static CIPStorageCenterHelper getInstance(@NonNull Context context) {
        if (helper == null) {
            synchronized (CIPStorageCenterHelper.class) {
                if (helper == null) {
                    // Only the context passed on the first call is used; later callers get the
                    // same helper whatever context they pass.
                    helper = new CIPStorageCenterHelper(context);
                }
            }
        }
        return helper;
    }
}
