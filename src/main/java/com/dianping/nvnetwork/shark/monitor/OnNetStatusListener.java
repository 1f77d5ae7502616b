/*
 * Receives the NetMonitorStatus through onChange.
 */
package com.dianping.nvnetwork.shark.monitor;

public interface OnNetStatusListener {
    void onChange(NetMonitorStatus status);
}
