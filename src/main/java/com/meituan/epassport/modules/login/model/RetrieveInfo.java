/*
 * Carries the number, dialling code and part type for LoginPresenter.sendRetrieveCode.
 */
package com.meituan.epassport.modules.login.model;

/**
 * A request for an SMS login code.
 */
public class RetrieveInfo {
    private String mobile;
    /**
     * Defaults to 86 and is sent as a decimal string; mobile goes into the request map as is, so
     * null stays null.
     */
    private int intercode = 86;
    private int partType;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIntercode() {
        return intercode;
    }

    public void setIntercode(int intercode) {
        this.intercode = intercode;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }
}
