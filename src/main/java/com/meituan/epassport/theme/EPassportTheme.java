package com.meituan.epassport.theme;

import android.view.View;

import com.meituan.epassport.R;

/**
 * How the passport screens look and which login forms they show.
 */
public class EPassportTheme {

    public enum LoginType {
        ACCOUNT, MOBILE, ACCOUNT_MOBILE, MOBILE_ACCOUNT
    }

    private boolean showTenant;
    private boolean showKeepPwd;
    private LoginType loginType = LoginType.ACCOUNT_MOBILE;

    /** -1: keep the activity's theme. */
    public int getThemeId() {
        return -1;
    }

    /** Colour resource of tabs, links and warnings. */
    public int getThemeColor() {
        return R.color.biz_theme_color;
    }

    public int getKeepPwdHintColor() {
        return R.color.biz_login_tab_normal;
    }

    /** -1: no background colour resource. */
    public int getBackgroundColor() {
        return -1;
    }

    /** Colour value of the toolbar; 0 leaves the title colour as it is. */
    public int getToolbarBackgroundColor() {
        return 0;
    }

    public int getToolbarTitleColor() {
        return 0;
    }

    public int getBtnDrawable() {
        return R.drawable.biz_login_btn_bg;
    }

    public int getBackButtonDrawable() {
        return R.drawable.biz_ic_back;
    }

    /** 0: no logo. */
    public int getLogoResId() {
        return 0;
    }

    /** -1: no text at the toolbar's right. */
    public int getLoginRightTopTxt() {
        return -1;
    }

    public View.OnClickListener getToolbarRightClickListener() {
        return null;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public boolean isShowRegionCode() {
        return true;
    }

    public boolean isShowLoginWarningTxt() {
        return true;
    }

    public boolean isShowTenant() {
        return showTenant;
    }

    public void setShowTenant(boolean showTenant) {
        this.showTenant = showTenant;
    }

    public boolean isShowKeepPwd() {
        return showKeepPwd;
    }

    public void setShowKeepPwd(boolean showKeepPwd) {
        this.showKeepPwd = showKeepPwd;
    }
}
