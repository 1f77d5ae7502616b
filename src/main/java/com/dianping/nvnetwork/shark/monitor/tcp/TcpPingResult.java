/*
 * Plain mutable holder filled through setters: cost time, reachability and an error text, starting
 * at 0, false and null.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

/**
 * Outcome of one TCP connect probe.
 */
public class TcpPingResult {
    private long costTime;
    private boolean reachable;
    private String error;

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setError(String error) {
        this.error = error;
    }
}
