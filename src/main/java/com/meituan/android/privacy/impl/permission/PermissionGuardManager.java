/*
 * Wires the privacy permission components into the app once: it hands the config to the shared
 * guard, starts the ConfigStorage looper, registers the permission guard factory and the policy
 * implementation, hooks activity lifecycle callbacks, then initializes PrivacyPolicyPermission.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Application;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.impl.config.ConfigStorage;
import com.meituan.android.privacy.impl.config.PolicyImpl;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionGuardFactory;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionGuardConfig;
import com.meituan.android.privacy.interfaces.PrivacyConfig;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;

public class PermissionGuardManager {
    /**
     * Set only after every step completes, so an exception midway lets a later init call run all
     * steps again.
     */
    private static boolean sIsInitialized = false;

    public static void init(Application application, PrivacyConfig privacyConfig) {
        if (sIsInitialized) {
            return;
        }

        PermissionGuard.Instance.guard.setInitConfig(privacyConfig);

        ConfigStorage.getInstance(application).startLooper();

        // The factory returns the PrivacyPolicyPermission singleton on each call rather than a new
        // guard.
        PermissionGuardConfig.init(application, new IPermissionGuardFactory() {
            @Override
            @Nullable
            public IPermissionGuard getPermissionGuard() {
                return PrivacyPolicyPermission.getInstance();
            }
        });

        PrivacyPolicyManager.sImpl = PolicyImpl.getInstance();

        PrivacyPolicyActivityLifecycleListener.getInstance().attachToApplication(application);

        PrivacyPolicyPermission.getInstance().init(application);

        sIsInitialized = true;
    }

}
