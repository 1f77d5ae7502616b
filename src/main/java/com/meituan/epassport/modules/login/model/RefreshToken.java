/*
 * Holds a renewed token pair with its refresh and expiry values and an errorReturn flag.
 */
package com.meituan.epassport.modules.login.model;

/**
 * A renewed token; errorReturn marks the stand-in value used when renewal failed.
 */
public class RefreshToken {
    private String accessToken;
    /**
     * refreshToken, refreshIn and expireIn have getters only; nothing in this class writes them.
     */
    private String refreshToken;
    private long refreshIn;
    private long expireIn;
    /**
     * False unless setErrorReturn(true) is called.
     */
    private boolean errorReturn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public boolean isErrorReturn() {
        return errorReturn;
    }

    public void setErrorReturn(boolean errorReturn) {
        this.errorReturn = errorReturn;
    }
}
