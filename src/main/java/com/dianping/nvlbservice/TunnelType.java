package com.dianping.nvlbservice;

/**
 * The kinds of server address the load balancer hands out; an IPModel carries the flags of the
 * tunnels it serves.
 */
public enum TunnelType {
    SHARK(1),
    QUIC(1 << 1);

    final int flag;

    TunnelType(int flag) {
        this.flag = flag;
    }

    public static TunnelType[] all() {
        return values();
    }
}
