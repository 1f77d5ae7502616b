/*
 * Holds one lazily created instance of a given Instance subclass, built by reflection on the first
 * get call and returned unchanged on every later call.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class InstanceProvider<T extends Instance> {
    @NonNull
    private final Class<? extends T> clazz;
    private volatile T mInstance;

    public InstanceProvider(@NonNull Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    public T get(@NonNull Context context, @NonNull final PermissionGuard guard) {
        if (mInstance == null) {
            synchronized (InstanceProvider.this) {
                if (mInstance == null) {
                    try {
                        // getConstructor finds only a public (Context, PermissionGuard)
                        // constructor; any failure is wrapped in IllegalStateException and
                        // mInstance stays null, so the next call tries again. Once built, later
                        // arguments are ignored.
                        mInstance = clazz
                                .getConstructor(Context.class, PermissionGuard.class)
                                .newInstance(context, guard);
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return mInstance;
    }
}
