/*
 * Stores, in static state, the factory that supplies the installed permission guard, and seeds
 * PermissionGuard with its context. Privacy.createPermissionGuard reads the factory and falls back
 * to the shell guard while it is null.
 */
package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Where the privacy system registers its permission guard (see PermissionGuardManager).
 */
public class PermissionGuardConfig {

    private static volatile IPermissionGuardFactory sFactory;

    public static void init(Context context, IPermissionGuardFactory factory) {
        // Done first, so that getSys and any other context-less lookup on the guard have a context
        // before the factory is visible.
        PermissionGuard.Instance.guard.getContext(context);
        sFactory = factory;
    }

    @Nullable
    public static IPermissionGuardFactory getPermissionGuardFactory() {
        return sFactory;
    }
}
