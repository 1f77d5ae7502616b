package com.meituan.android.yoda.config.ui;

import org.json.JSONObject;

/**
 * UI settings a business may register for the verification pages.
 */
public interface IBusinessUIConfig {

    int getTheme();

    String getToolbarTitle();

    JSONObject getUIConfig();

    String getSnackBar();

    int getLoadingStyle();

    int getFaceMaskMode();

    ViewInfo getViewWhenMobilePhoneUnavailable();

    /**
     * A view the business shows in place of the SDK's own.
     */
    class ViewInfo {
    }
}
