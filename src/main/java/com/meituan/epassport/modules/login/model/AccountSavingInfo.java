package com.meituan.epassport.modules.login.model;

/**
 * A password kept on the device for an account, with whether the user asked to keep it.
 */
public class AccountSavingInfo {
    private final String password;
    private final int rememberPwd;

    public AccountSavingInfo(String password, int rememberPwd) {
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    public String getPassword() {
        return password;
    }

    public int getRememberPwd() {
        return rememberPwd;
    }
}
