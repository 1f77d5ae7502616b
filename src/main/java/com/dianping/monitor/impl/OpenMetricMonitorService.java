/*
 * Metric monitor that takes all behaviour from MetricMonitorService and routes reports to the
 * MetricSendV3Manager singleton; the URL getter and setter only delegate to the parent, satisfying
 * OpenService.
 */
package com.dianping.monitor.impl;

import android.content.Context;

public final class OpenMetricMonitorService extends MetricMonitorService implements OpenService{
    public OpenMetricMonitorService(int appId, Context context) {
        this(appId, context, "");
    }

    public OpenMetricMonitorService(int appId, Context context, String unionId) {
        // Uses an empty union id by default. Reports go through the MetricSendV3Manager singleton.
        super(appId, context, unionId, MetricSendV3Manager.getInstance(context));
    }

    @Override
    public void setMonitorUrl(String url) {
        super.setMonitorUrl(url);
    }

    @Override
    public String getMonitorUrl() {
        return super.getMonitorUrl();
    }
}
