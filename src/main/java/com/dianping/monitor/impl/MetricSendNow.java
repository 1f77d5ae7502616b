/*
 * Sends metrics right away, with an optional try count, or resends one failed payload.
 */
package com.dianping.monitor.impl;

import com.dianping.monitor.metric.MetricSendCallback;

public interface MetricSendNow {
    void sendNow(MetricSendCallback sendCallback);

    void sendNow(int maxTryCount, MetricSendCallback sendCallback);

    void resendNow(Object metricData, MetricSendCallback sendCallback);
}
