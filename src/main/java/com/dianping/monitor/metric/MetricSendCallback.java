/*
 * Result of a metric send: sent, or not sent with code and data.
 */
package com.dianping.monitor.metric;

public interface MetricSendCallback {
    void onSent();

    void onNotSent(int code, Object metricData);
}
