package com.meituan.android.privacy.interfaces;

import android.support.annotation.Nullable;

/**
 * Where the privacy system registers the factory of its guarded managers (see PrivacySystem);
 * PrivacySystemFactory falls back to the Def* managers while none is set.
 */
public class PrivacySystemConfig {

    private static volatile IPrivacySystemFactory sFactory;

    public static void init(IPrivacySystemFactory factory) {
        sFactory = factory;
    }

    @Nullable
    public static IPrivacySystemFactory getPrivacySystemFactoryImpl() {
        return sFactory;
    }
}
