/*
 * Holds one process-wide verification strategy and hands it out; when nothing is registered, get
 * returns a fresh default YodaInnerVerifyStrategyConfig on every call. Registering first drops the
 * current strategy, then copies the caller's values into a new inner instance, so later changes to
 * the caller's object are not seen until it is registered again.
 */
package com.meituan.android.yoda.config.verify;

import android.content.Context;
import android.support.annotation.NonNull;

public final class VerifyStrategyEntrance {

    private static IVerifyStrategyConfig mVerifyStrategyConfig;

    private VerifyStrategyEntrance() {

    }

    public static IVerifyStrategyConfig get() {
        return mVerifyStrategyConfig == null ? YodaInnerVerifyStrategyConfig.newInstance() : mVerifyStrategyConfig;
    }

    public static void registerVerifyStrategyConfig(@NonNull Context context, IVerifyStrategyConfig config) {
        unregisterVerifyStrategyConfig();
        mVerifyStrategyConfig = YodaInnerVerifyStrategyConfig.newInstance();
        mVerifyStrategyConfig.registerConfig(config);
    }

    public static void unregisterVerifyStrategyConfig() {
        if (mVerifyStrategyConfig != null) {
            mVerifyStrategyConfig.unregisterConfig();
            mVerifyStrategyConfig = null;
        }
    }
}
