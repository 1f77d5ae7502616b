/*
 * Package-private static entry point for the SDK. initContext hands the context to Utils and
 * NetworkHelper once, guarded by a flag, and keeps the application context. The register methods
 * pass launch, UI and verify-strategy configs on to their entrance classes. recycle unregisters
 * all three and also releases the shared fragment, statistics, recorder, global and plugin state.
 * Nothing here clears the init flag, so calling initContext after recycle does not run the
 * initialization again.
 */
package com.meituan.android.yoda;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.config.launch.ILaunchConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.IBusinessUIConfig;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.config.verify.IVerifyStrategyConfig;
import com.meituan.android.yoda.config.verify.VerifyStrategyEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

final class Entrance {

    private final static String TAG = "Entrance";

    /**
     * Set by the first initContext call and never cleared in this class.
     */
    private static AtomicBoolean mInitFlag = new AtomicBoolean(false);

    /**
     * Holds the application context rather than the caller's context, so an activity passed in is
     * not kept alive here.
     */
    private static Context mApplicationContext = null;

    private static IVerifyStrategyConfig verifyStrategyConfig = null;

    static void initContext(Context context) {
        if (!mInitFlag.get()) {
            // The flag is set before the helpers run, so a later call skips them even if one of
            // them throws.
            mInitFlag.compareAndSet(false, true);
            Utils.init(context);
            NetworkHelper.instance().init(context);
            mApplicationContext = context.getApplicationContext();
        }
    }

    static void registerLaunchConfig(@Nullable ILaunchConfig data){
        LaunchConfigEntrance.register(data);
    }

    private static void unregisterLaunchConfig() {
        LaunchConfigEntrance.unregister();
    }

    static void registerBusinessUIConfig(Context context, @Nullable IBusinessUIConfig config) {
        UIConfigEntrance.registerBusinessUIConfig(context, config);
    }

    private static void unregisterBusinessUIConfig() {
        UIConfigEntrance.unregisterBusinessUIConfig();
    }

    static void registerVerifyStrategyConfig(Context context, @Nullable IVerifyStrategyConfig config) {
        VerifyStrategyEntrance.registerVerifyStrategyConfig(context, config);
    }

    private static void unregisterVerifyStrategyConfig() {
        VerifyStrategyEntrance.unregisterVerifyStrategyConfig();
    }

    /**
     * The three configs are unregistered first, then the other shared state is released; mInitFlag
     * and mApplicationContext are left as they are.
     */
    static void recycle() {
        LogTracker.trace(TAG, "recycle", true);
        unregisterBusinessUIConfig();
        unregisterLaunchConfig();
        unregisterVerifyStrategyConfig();
        FragmentManager.singleInstance().recycle();
        StatisticsModel.clearTask();
        Recorder.unbind();
        Global.removeAll();
        YodaPlugins.getInstance().unRegisterNetEnvHook();
    }
}
