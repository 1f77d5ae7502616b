package com.dianping.nvnetwork.shark.monitor;

/**
 * One sample of a network quality value (rtt or throughput), taken on one network at one time.
 */
public class RawNetDataCell {
    private final int networkId;
    private final double value;
    private final long time;

    public RawNetDataCell(int networkId, double value, long time) {
        this.networkId = networkId;
        this.value = value;
        this.time = time;
    }

    public int getNetworkId() {
        return networkId;
    }

    public double getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
