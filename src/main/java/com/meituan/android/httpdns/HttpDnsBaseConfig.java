package com.meituan.android.httpdns;

/**
 * The HttpDns switches; ConfigBean is what IConfigInit.fetchConfig hands back.
 */
public class HttpDnsBaseConfig {

    private static final HttpDnsBaseConfig INSTANCE = new HttpDnsBaseConfig();

    private volatile ConfigBean configBean = new ConfigBean();

    public static HttpDnsBaseConfig getInstance() {
        return INSTANCE;
    }

    public boolean enableDebug() {
        return configBean.debug;
    }

    public static class ConfigBean {
        public boolean debug;
    }
}
