/*
 * Supplies the SDK's baseline UI settings: colours come from the library's colour resources, while
 * drawables, titles, the UI JSON and the phone-unavailable view are left null or empty. Most
 * colour getters cache their lookup in a protected field that uses -1 to mean not yet resolved.
 * The first call reads the resource through Utils, and later calls return the stored value; a
 * subclass that sets one of these fields first skips the lookup. Theme, face mask shape and
 * loading style are fixed constants. The flags report no translucent colours and no business
 * theme, and report that the new config API is in use.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.android.yoda.util.Utils;

import org.json.JSONObject;

class DefaultSDKUIConfig implements ISDKUIConfig {

    /**
     * -1 marks every cached colour as unresolved; an opaque white resource also equals -1, so it
     * would be looked up again on each call.
     */
    protected int mPrimaryColor = -1;
    protected int mPrimaryColorRes = R.color.yoda_colorPrimary;

    protected int mToolbarBackArrowColor = -1;
    protected int mToolbarTitleColor = -1;

    protected int mFrameColor = -1;
    protected int mCursorColor = -1;
    protected int mClickableTextColor = -1;

    protected int mVerifyButtonBackgroundActiceColor = -1;
    protected int mVerifyButtonBackgroundNormalColor = -1;
    protected int mVerifyButtonBackgroundBanColor = -1;

    protected String mCommonThemeColor;
    protected String mButtonTextColor;

    /**
     * Null here and in the other drawable getters means this configuration provides no drawable
     * for that slot.
     */
    @Override
    public Drawable getSuccessProgressDrawable() {
        return null;
    }

    @Override
    public Drawable getFailedProgressDrawable() {
        return null;
    }

    @Override
    public Drawable getSlideProgressDrawable() {
        return null;
    }

    @Override
    public Drawable getKeyProgressDrawable() {
        return null;
    }

    @Override
    public String getSlideDialogTitle() {
        return null;
    }

    @Override
    public Drawable getDialogBackgroundDrawable() {
        return null;
    }

    @Override
    public Drawable getDialogSlideErrorBackgroundDrawable() {
        return null;
    }

    @Override
    public int getPrimaryColor() {
        // The first call resolves yoda_colorPrimary and stores it; for example, a resource of
        // 0xFF2196F3 is fetched once and then returned from the field on later calls.
        if (mPrimaryColor == -1) {
            mPrimaryColor = Utils.getColor(R.color.yoda_colorPrimary);
        }
        return mPrimaryColor;
    }

    @Override
    public int getTheme() {
        return R.style.YodaThemeBase;
    }

    @Override
    public int getToolbarBackArrowColor() {
        if (mToolbarBackArrowColor == -1) {
            mToolbarBackArrowColor = Utils.getColor(R.color.yoda_default_status_arrow_color);
        }
        return mToolbarBackArrowColor;
    }

    @Override
    public int getToolbarTitleColor() {
        if (mToolbarTitleColor == -1) {
            mToolbarTitleColor = Utils.getColor(R.color.yoda_default_status_title_color);
        }
        return mToolbarTitleColor;
    }

    @Override
    public Drawable getToolbarBackgroundDrawable() {
        // Not cached: each call builds a new ColorDrawable from the current resource value, so
        // callers never share one instance.
        return new ColorDrawable(Utils.getColor(R.color.yoda_default_status_background_color));
    }

    /**
     * Returns an empty string, not null, unlike the slide dialog title getter.
     */
    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public int getFrameColor() {
        if (mFrameColor == -1) {
            mFrameColor = Utils.getColor(R.color.yoda_default_frame_color);
        }
        return mFrameColor;
    }

    @Override
    public int getCursorColor() {
        // Reads the resource on every call instead of following the cached-field pattern of the
        // other colour getters.
        return Utils.getColor(R.color.yoda_default_cursor_color);
    }

    @Override
    public int getTextColor() {
        if (mClickableTextColor == -1) {
            mClickableTextColor = Utils.getColor(R.color.yoda_default_text_color);
        }
        return mClickableTextColor;
    }

    @Override
    public int getBackgroundActiveColor() {
        if (mVerifyButtonBackgroundActiceColor == -1) {
            mVerifyButtonBackgroundActiceColor = Utils.getColor(R.color.yoda_default_btn_background_active_color);
        }
        return mVerifyButtonBackgroundActiceColor;
    }

    @Override
    public int getBackgroundNormalColor() {
        if (mVerifyButtonBackgroundNormalColor == -1) {
            mVerifyButtonBackgroundNormalColor = Utils.getColor(R.color.yoda_default_btn_background_normal_color);
        }
        return mVerifyButtonBackgroundNormalColor;
    }

    @Override
    public int getBackgroundBanColor() {
        if (mVerifyButtonBackgroundBanColor == -1) {
            mVerifyButtonBackgroundBanColor = Utils.getColor(R.color.yoda_default_btn_background_ban_color);
        }
        return mVerifyButtonBackgroundBanColor;
    }

    @Override
    public Drawable getButtonBackgroundDrawable() {
        return null;
    }

    @Override
    public Drawable getContainerBackgroundDrawable() {
        return null;
    }

    @Override
    public Drawable getNineDiagramDividerDrawable() {
        return null;
    }

    @Override
    public Drawable getNineDiagramCloseDrawable() {
        return null;
    }

    @Override
    public int getNineDiagramTextColor() {
        // Returns the same -1 value that the cached colour fields use for unset.
        return -1;
    }

    @Override
    public int getFaceMaskMode() {
        return YodaUIConfig.FACE_MASK_CIRCLE;
    }

    @Override
    public String getButtonTextColor() {
        // Returns an empty colour string; the matching hasTransButtonTextColor flag below is
        // false.
        return "";
    }

    @Override
    public String getCommonThemeColor() {
        return "";
    }

    @Override
    public int getLoadingStyle() {
        return YodaUIConfig.LOADING_STYLE_IOS;
    }

    public boolean hasTransPrimaryColor() {
        return false;
    }

    @Override
    public boolean hasTransButtonTextColor() {
        return false;
    }

    @Override
    public boolean hasTransCommonThemeColor() {
        return false;
    }

    @Override
    public boolean usingBusinessTheme() {
        return false;
    }

    @Override
    public boolean usingNewConfigAPI() {
        // The only flag in this class that returns true.
        return true;
    }

    @Override
    public JSONObject getUIConfig() {
        return null;
    }

    @Override
    public IBusinessUIConfig.ViewInfo getViewWhenMobilePhoneUnavailable() {
        return null;
    }

    @Override
    public String getSnackBar() {
        return null;
    }
}
