// Stand-in for MetricX's settings object (com.meituan.metrics.config.MetricsConfig): the app's
// IMetricsConfig hands one to the SDK; no member of it is called here.
package com.meituan.metrics.config;

public class MetricsConfig {
}
