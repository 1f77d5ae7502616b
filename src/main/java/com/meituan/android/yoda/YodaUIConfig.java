/*
 * Builder-style holder of the business UI settings read through IBusinessUIConfig. Instances come
 * only from newInstance. Each setter stores one value and returns the same object for chaining,
 * and the getters hand the values back. Defaults are theme -1, null title and snack bar text, the
 * iOS loading style, the circle face mask and an empty JSON object.
 */
package com.meituan.android.yoda;

import android.support.annotation.StyleRes;

import com.meituan.android.yoda.config.ui.IBusinessUIConfig;
import com.meituan.android.yoda.monitor.log.LogTracker;

import org.json.JSONObject;

public final class YodaUIConfig implements IBusinessUIConfig {

    private final static String TAG = "YodaUIConfig";

    public static final int LOADING_STYLE_HORIZONTAL = 0;
    public static final int LOADING_STYLE_IOS = 1;
    public static final int FACE_MASK_CIRCLE = 0;
    public static final int FACE_MASK_UPPER_BODY = 1;

    /**
     * No setter exists, so getLoadingStyle always returns LOADING_STYLE_IOS.
     */
    private int mLoadingStyle = LOADING_STYLE_IOS;

    /**
     * Stays -1 until setTheme is called; getTheme returns it unchanged.
     */
    private int  mStyleId = -1;

    private String mToolbarTitle = null;

    private String mSnackBar = null;

    private int faceMaskMode = FACE_MASK_CIRCLE;

    private JSONObject mUIConfig = new JSONObject();

    private YodaUIConfig() {
    }

    public static YodaUIConfig newInstance() {
        return new YodaUIConfig();
    }

    public YodaUIConfig setTheme(@StyleRes int styleId){
        mStyleId = styleId;
        return this;
    }

    public YodaUIConfig setToolbarTitle(String title){
        mToolbarTitle = title;
        return this;
    }

    public YodaUIConfig setSnackBar(String barText){
        mSnackBar = barText;
        return this;
    }

    /**
     * Any int is stored unchecked, for example 2 is kept and returned by getFaceMaskMode; the
     * value is also traced to the log.
     */
    public YodaUIConfig setFaceMaskMode(int faceMode) {
        LogTracker.trace(TAG, "setFaceMaskMode, mode = " + faceMode, true);
        faceMaskMode = faceMode;
        return this;
    }

    @Override
    public int getTheme() {
        return mStyleId;
    }

    @Override
    public String getToolbarTitle() {
        return mToolbarTitle;
    }

    /**
     * A null argument keeps the current object, so getUIConfig never returns null; a non-null
     * argument is stored by reference, so later changes by the caller show through.
     */
    public YodaUIConfig setUIConfig(JSONObject uiConfig){
        if(null != uiConfig){
            mUIConfig = uiConfig;
        }
        return this;
    }

    @Override
    public JSONObject getUIConfig() {
        return mUIConfig;
    }

    @Override
    public String getSnackBar() {
        return mSnackBar;
    }

    @Override
    public int getLoadingStyle() {
        return mLoadingStyle;
    }

    @Override
    public int getFaceMaskMode() {
        return faceMaskMode;
    }


    /**
     * Always null: this config supplies no replacement view.
     */
    @Override
    public ViewInfo getViewWhenMobilePhoneUnavailable() {
        return null;
    }

}
