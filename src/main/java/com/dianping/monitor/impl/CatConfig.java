package com.dianping.monitor.impl;

/**
 * Where metrics go: the setting horai.cat.metric.url (loopback by default).
 */
public class CatConfig {
    public static String getMetrixUrl() {
        return System.getProperty("horai.cat.metric.url", "http://127.0.0.1:8093/broker-service/api/metric");
    }

    /**
     * Each metric is also written to the network log only when asked for (horai.cat.log.metric).
     */
    public static boolean isLogSingleMetric() {
        return Boolean.getBoolean("horai.cat.log.metric");
    }
}
