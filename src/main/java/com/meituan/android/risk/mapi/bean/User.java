package com.meituan.android.risk.mapi.bean;

/**
 * A signed-in user as the risk parameters carry it.
 */
public class User {
    public String userId;
    public String token;
}
