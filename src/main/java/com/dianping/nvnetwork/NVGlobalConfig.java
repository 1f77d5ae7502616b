package com.dianping.nvnetwork;

/**
 * Remote-tunable settings of the network layer. The mock tunnel IP comes from the setting
 * horai.tunnel.mock.ip (loopback by default).
 */
public class NVGlobalConfig {
    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    public static NVGlobalConfig instance() {
        return INSTANCE;
    }

    public String getTunnelMockIP() {
        return System.getProperty("horai.tunnel.mock.ip", "127.0.0.1");
    }
}
