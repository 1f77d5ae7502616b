/*
 * Holds the account data a login returns, which presenters save and pass to the screen; setToken
 * replaces its token fields.
 */
package com.meituan.epassport.modules.login.model;

/**
 * The signed-in account as the account service returns it.
 */
public class User {
    private String login;
    private String accessToken;
    private String refreshToken;
    /** Seconds since the epoch after which the token should be refreshed / is dead. */
    private long refreshIn;
    private long expireIn;
    /**
     * A value of 1 makes both presenters send the user to change the password instead of reporting
     * success.
     */
    private int weakPassword;
    private String partKey;

    public String getLogin() {
        return login;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshIn() {
        return refreshIn;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public int getWeakPassword() {
        return weakPassword;
    }

    public void setWeakPassword(int weakPassword) {
        this.weakPassword = weakPassword;
    }

    public String getPartKey() {
        return partKey;
    }

    /**
     * Writes all four token values at once; there are no setters for them one by one.
     */
    public void setToken(String accessToken, String refreshToken, long refreshIn, long expireIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.refreshIn = refreshIn;
        this.expireIn = expireIn;
    }
}
