/*
 * Carries the account form's raw values to a presenter, which turns each into a request parameter.
 */
package com.meituan.epassport.modules.login.model;

/**
 * What the account form holds when login is pressed.
 */
public class AccountLoginInfo {
    /**
     * These come straight from the form; the presenters convert them with String.valueOf or
     * concatenation, so a null one is sent as the text "null".
     */
    private CharSequence login;
    private CharSequence password;
    private CharSequence partKey;
    private int partType;
    /**
     * Sent as remember_password in its decimal form.
     */
    private int rememberPwd;

    public CharSequence getLogin() {
        return login;
    }

    public void setLogin(CharSequence login) {
        this.login = login;
    }

    public CharSequence getPassword() {
        return password;
    }

    public void setPassword(CharSequence password) {
        this.password = password;
    }

    public CharSequence getPartKey() {
        return partKey;
    }

    public void setPartKey(CharSequence partKey) {
        this.partKey = partKey;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public int getRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(int rememberPwd) {
        this.rememberPwd = rememberPwd;
    }
}
