package com.dianping.monitor.impl;

/**
 * A metric service whose upload URL callers may read and change.
 */
public interface OpenService {
    void setMonitorUrl(String url);

    String getMonitorUrl();
}
