package com.meituan.android.httpdns;

import java.util.List;

/**
 * The HttpDns switches; ConfigBean is what IConfigInit.fetchConfig hands back. Until a config
 * arrives HttpDns is off, so every lookup goes to the system resolver. Timeouts are in seconds.
 */
public class HttpDnsBaseConfig {

    private static final HttpDnsBaseConfig INSTANCE = new HttpDnsBaseConfig();

    private volatile ConfigBean configBean = new ConfigBean();
    private volatile int appId = -1;
    private volatile String uuid;

    public static HttpDnsBaseConfig getInstance() {
        return INSTANCE;
    }

    void init(int appId, String uuid) {
        this.appId = appId;
        this.uuid = uuid;
    }

    public int appId() {
        return appId;
    }

    public String getUUID() {
        return uuid;
    }

    public ConfigBean getConfig() {
        return configBean;
    }

    public void setConfig(ConfigBean configBean) {
        if (configBean != null) {
            this.configBean = configBean;
        }
    }

    public boolean enableDebug() {
        return configBean.debug;
    }

    public boolean enableHttpDns() {
        return configBean.enable;
    }

    public boolean isConfigHttps() {
        return configBean.https;
    }

    public boolean useNewIPv4Host() {
        return configBean.newIPv4Host;
    }

    public boolean isIPv6Priority() {
        return configBean.ipv6Priority;
    }

    public int getHttpTimeout() {
        return configBean.httpTimeout;
    }

    public int getPrefetchTimeout() {
        return configBean.prefetchTimeout;
    }

    public static class ConfigBean {
        public boolean debug;
        public boolean enable;
        public boolean https;
        public boolean newIPv4Host;
        public boolean ipv6Priority;
        public int httpTimeout;
        public int prefetchTimeout;
        /** After an HttpDns answer, also ask the system resolver and keep its answer on the record. */
        public boolean retry;
        public boolean optimizeEnable;
        public List<String> optimizeHost;
        public float optimizeIPv6Weight;
        public float optimizeTimeout;
        public float optimizeFailKeepLocalTime;
    }
}
