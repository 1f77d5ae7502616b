package com.dianping.horaitv.utils;

import android.content.Context;

/**
 * Start-up hook of the MetricX performance SDK. That SDK (com.meituan.metrics) is outside code
 * that this build does not bundle, so there is nothing to start.
 */
public class MetricsEnvironment {

    public static void initMetricX(Context context) {
    }
}
