package com.dianping.monitor;

import java.net.HttpURLConnection;

/**
 * Switches of the metric upload. The new metric protocol and HTTP/2 are off: metrics go as gzip
 * JSON over HTTP/1.1.
 */
public class CatGlobalConfig {
    public static boolean isMetricNewProtocolEnable() {
        return false;
    }

    public static void mayEnableH2(HttpURLConnection connection) {
    }

    /**
     * How long NetWorkTypeCache keeps a network type before asking again, in milliseconds.
     */
    public static long getNetworkTypeCacheTime() {
        return 10 * 1000;
    }
}
