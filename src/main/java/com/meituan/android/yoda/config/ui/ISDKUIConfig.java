/*
 * Adds the drawables, colours and flags the SDK pages draw with to the business settings.
 * UIConfigEntrance.get() returns either the SDK defaults or those defaults overlaid with a
 * registered business config.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.Drawable;

/**
 * All UI values the verification pages read: the business ones plus the SDK's colours and
 * drawables.
 */
public interface ISDKUIConfig extends IBusinessUIConfig {
    Drawable getSuccessProgressDrawable();

    Drawable getFailedProgressDrawable();

    Drawable getSlideProgressDrawable();

    Drawable getKeyProgressDrawable();

    String getSlideDialogTitle();

    Drawable getDialogBackgroundDrawable();

    Drawable getDialogSlideErrorBackgroundDrawable();

    int getPrimaryColor();

    int getToolbarBackArrowColor();

    int getToolbarTitleColor();

    Drawable getToolbarBackgroundDrawable();

    int getFrameColor();

    int getCursorColor();

    int getTextColor();

    int getBackgroundActiveColor();

    int getBackgroundNormalColor();

    int getBackgroundBanColor();

    Drawable getButtonBackgroundDrawable();

    Drawable getContainerBackgroundDrawable();

    Drawable getNineDiagramDividerDrawable();

    Drawable getNineDiagramCloseDrawable();

    int getNineDiagramTextColor();

    /**
     * The button text colour and the common theme colour are Strings, unlike the int colours
     * above.
     */
    String getButtonTextColor();

    String getCommonThemeColor();

    boolean hasTransButtonTextColor();

    boolean hasTransCommonThemeColor();

    /**
     * In the business-backed config this is true when the business theme is not -1, and getTheme
     * then returns the business theme.
     */
    boolean usingBusinessTheme();

    boolean usingNewConfigAPI();
}
