package com.meituan.android.httpdns;

/**
 * What the app tells HttpDns about itself before the first lookup.
 */
public class HttpDnsConfig {
    public static void init(int appId, String uuid) {
        HttpDnsBaseConfig.getInstance().init(appId, uuid);
    }
}
