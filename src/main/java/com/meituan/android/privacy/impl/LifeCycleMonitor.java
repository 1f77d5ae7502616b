/*
 * Tracks whether the app is in the foreground in a static volatile flag and passes each change to
 * registered callbacks. The two @MainThread entry points set the flag and copy it into AppUtil.
 * They then call every non-null callback with the new value while holding the set's lock. Going to
 * background first resets SceneContentResolverRegister.
 */
package com.meituan.android.privacy.impl;

import android.support.annotation.MainThread;

import com.meituan.android.common.unionid.oneid.util.AppUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LifeCycleMonitor {

	public interface ForegroundChangeCallback {

		void onChange(boolean isForeground);
	}

	private static volatile boolean sIsForeground = false;
	/**
	 * The set is backed by a WeakHashMap, so a callback nothing else still references can drop out
	 * of it; callers must keep their own reference for as long as they want notifications.
	 */
	private static final Set<ForegroundChangeCallback> mCallbacks = Collections
			.newSetFromMap(new WeakHashMap<ForegroundChangeCallback, Boolean>());

	@MainThread
	public static void onAppForeground() {
		LogUtil.log("onAppForeground");
		sIsForeground = true;
		AppUtil.setIsForeground(true);
		synchronized (mCallbacks) {
			for (ForegroundChangeCallback fgChangeCallback : mCallbacks) {
				if (fgChangeCallback != null) {
					fgChangeCallback.onChange(sIsForeground);
				}
			}
		}
	}

	@MainThread
	public static void onAppBackground() {

		LogUtil.log("onAppBackground");
		SceneContentResolverRegister.reset();
		sIsForeground = false;
		AppUtil.setIsForeground(false);
		synchronized (mCallbacks) {
			for (ForegroundChangeCallback fgChangeCallback : mCallbacks) {
				if (fgChangeCallback != null) {
					fgChangeCallback.onChange(sIsForeground);
				}
			}
		}
	}

	public static void addForegroundChangeCallback(ForegroundChangeCallback callback) {
		synchronized (mCallbacks) {
			mCallbacks.add(callback);
		}
	}

	public static void removeForegroundChangeCallback(ForegroundChangeCallback callback) {
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
		}
	}

	public static boolean isForeground() {
		return sIsForeground;
	}
}
