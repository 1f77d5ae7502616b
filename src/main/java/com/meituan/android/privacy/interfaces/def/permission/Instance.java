/*
 * Common base holding the context and guard; subclasses built through InstanceProvider must offer
 * a public constructor taking exactly (Context, PermissionGuard).
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class Instance {
    protected final PermissionGuard mGuard;
    protected final Context mContext;

    public Instance(@NonNull Context context, @NonNull final PermissionGuard guard) {
        mGuard = guard;
        mContext = context;
    }
}
