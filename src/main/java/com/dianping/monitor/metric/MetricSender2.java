/*
 * Metric sender: per-key sampling rate, queued or immediate send, and flush.
 */
package com.dianping.monitor.metric;

public interface MetricSender2 {
    int getConfigRateData(String key);

    void send(MetricData data);

    void sendNow(MetricData data, MetricSendCallback sendCallback);

    void flush();
}
