package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.metric.MetricSender2;

/**
 * Sender of the new metric protocol. Only one protocol is spoken here, so it is the same sender
 * as MetricSendManager.
 */
public final class MetricSendV3Manager {
    public static MetricSender2 getInstance(Context context) {
        return MetricSendManager.getInstance(context);
    }
}
