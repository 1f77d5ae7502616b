package com.meituan.epassport.modules.bindphone.model;

/**
 * The signed-in account's phone binding.
 */
public class BizInfoResult {
    private int bindMobile;
    private int intercode;
    private String phone;

    /** 1 when a phone is bound. */
    public int getBindMobile() {
        return bindMobile;
    }

    public int getIntercode() {
        return intercode;
    }

    public String getPhone() {
        return phone;
    }
}
