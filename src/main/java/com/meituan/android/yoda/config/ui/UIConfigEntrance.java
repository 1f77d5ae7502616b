/*
 * get() returns the config most recently registered, starting with one shared default instance and
 * falling back to it. Registering and unregistering only swap the volatile reference, so a reader
 * on any thread sees either the old config or the new one, never a half-built one.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Holds the UI config: the SDK defaults, with the values of a registered business config taking
 * their place where it sets them.
 */
public final class UIConfigEntrance {
    private static final ISDKUIConfig sDefaultConfig = new DefaultSDKUIConfig();
    private static volatile ISDKUIConfig sConfig = sDefaultConfig;

    private UIConfigEntrance() {
    }

    public static ISDKUIConfig get() {
        return sConfig;
    }

    public static void registerBusinessUIConfig(Context context, @Nullable IBusinessUIConfig config) {
        // A null config restores the defaults, and each call replaces any earlier business config
        // instead of merging with it.
        sConfig = config == null ? sDefaultConfig : new BusinessSDKUIConfig(config);
    }

    public static void unregisterBusinessUIConfig() {
        sConfig = sDefaultConfig;
    }

    private static final class BusinessSDKUIConfig extends DefaultSDKUIConfig {
        private final IBusinessUIConfig mBusiness;

        BusinessSDKUIConfig(IBusinessUIConfig business) {
            mBusiness = business;
        }

        @Override
        public int getTheme() {
            // A theme of -1 from the business means it sets none, so the SDK default applies.
            return usingBusinessTheme() ? mBusiness.getTheme() : super.getTheme();
        }

        @Override
        public boolean usingBusinessTheme() {
            return mBusiness.getTheme() != -1;
        }

        @Override
        public String getToolbarTitle() {
            // The business getter is called twice, and a null title falls back to the default one.
            return mBusiness.getToolbarTitle() != null ? mBusiness.getToolbarTitle() : super.getToolbarTitle();
        }

        @Override
        public JSONObject getUIConfig() {
            // This and the next four settings pass through with no default fallback, even when the
            // business returns null; colours and drawables are inherited unchanged from
            // DefaultSDKUIConfig.
            return mBusiness.getUIConfig();
        }

        @Override
        public String getSnackBar() {
            return mBusiness.getSnackBar();
        }

        @Override
        public int getLoadingStyle() {
            return mBusiness.getLoadingStyle();
        }

        @Override
        public int getFaceMaskMode() {
            return mBusiness.getFaceMaskMode();
        }

        @Override
        public IBusinessUIConfig.ViewInfo getViewWhenMobilePhoneUnavailable() {
            return mBusiness.getViewWhenMobilePhoneUnavailable();
        }
    }
}
