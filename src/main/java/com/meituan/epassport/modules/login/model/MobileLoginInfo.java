/*
 * Carries the mobile form's number, SMS code, dialling code and part type to
 * LoginPresenter.doLoginWithMobile.
 */
package com.meituan.epassport.modules.login.model;

/**
 * What the mobile form holds when login is pressed.
 */
public class MobileLoginInfo {
    /**
     * Converted with String.valueOf, so null becomes "null".
     */
    private CharSequence mobile;
    private CharSequence smsCode;
    /**
     * Defaults to 86 without the plus sign; the presenter sends it as the string "86".
     */
    private int interCode = 86;
    private int partType;

    public CharSequence getMobile() {
        return mobile;
    }

    public void setMobile(CharSequence mobile) {
        this.mobile = mobile;
    }

    public CharSequence getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(CharSequence smsCode) {
        this.smsCode = smsCode;
    }

    public int getInterCode() {
        return interCode;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }
}
