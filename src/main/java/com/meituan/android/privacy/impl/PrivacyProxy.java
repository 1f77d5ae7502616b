/*
 * Records the Application, then starts PermissionGuardManager and then PrivacySystem, only on the
 * first completed call; getApp returns null before init.
 */
package com.meituan.android.privacy.impl;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.impl.permission.PermissionGuardManager;
import com.meituan.android.privacy.interfaces.PrivacyConfig;

public class PrivacyProxy {
	private static boolean sIsInitialized = false;
	private static Application app;

	public static void init(@NonNull Application application, PrivacyConfig config) {
		if (sIsInitialized) return;

		if (application == null) {
			throw new RuntimeException("application con't be null");
		}
		app = application;
		PermissionGuardManager.init(application, config);
		PrivacySystem.init();

		// Set only after both inits return, so if either one throws, a later init call runs them
		// again.
		sIsInitialized = true;
	}

	@Nullable
	public static Application getApp() {
		return app;
	}

}
