/*
 * Three network quality states, as passed to OnNetStatusListener.
 */
package com.dianping.nvnetwork.shark.monitor;

public enum NetMonitorStatus {
    GOOD,
    BAD,
    OFFLINE
}
