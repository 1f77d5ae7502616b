package com.meituan.epassport.network.interceptor;

/**
 * The scheme and host the account requests go to (set by EPassportSDK.setBetaEnv/setHost).
 */
public class BizHostInterceptor {
    public static String HOST = "auth.example";
    public static String SCHEME = "https";
}
