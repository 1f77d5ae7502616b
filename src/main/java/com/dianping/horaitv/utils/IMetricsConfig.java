/*
 * Declares what an implementation supplies to the metrics library: a token, an app name and a
 * MetricsConfig.
 */
package com.dianping.horaitv.utils;

import com.meituan.metrics.config.MetricsConfig;

public interface IMetricsConfig {

    String metricsToken();

    String metricsAppName();

    /**
     * 为metrics库设置参数。
     */
    MetricsConfig getMetricsConfig();
}
