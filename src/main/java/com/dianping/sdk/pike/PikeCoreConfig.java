package com.dianping.sdk.pike;

import com.dianping.nvtunnelkit.kit.TunnelConfig;

import java.util.Collections;
import java.util.Map;

/**
 * Pike's send limits, which MessageSendModel starts from, and the switches that route SharkPush
 * commands to Pike.
 */
public class PikeCoreConfig {

    /** requests waiting while the window is full */
    public static int sMaxSendQueueSize = 100;

    /** messages in flight at once */
    public static int sMessageWindowSize = 10;

    public static int sMaxRetryCount = 3;

    /** ms */
    public static long sClientTimeout = 10000;

    /** "host:port" that replaces the load balancer's addresses in debug mode */
    public static String debugIpAndPort = "";

    static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Per SharkPush command: whether it runs over Pike. Nothing in the app fills it, so it is empty.
     */
    public static Map<String, Boolean> getSharkpushBizMap() {
        return Collections.emptyMap();
    }

    /**
     * Whether every SharkPush command without an entry in the map runs over Pike. On, because Pike
     * is the only push link here and nothing fills the map: the app's "sendLogan" goes through.
     */
    public static boolean isSharkpushAllBizEnable() {
        return true;
    }

    public static String unionid() {
        return PikeGlobal.unionid();
    }

    public static TunnelConfig getTunnelConfig() {
        return new TunnelConfig();
    }
}
