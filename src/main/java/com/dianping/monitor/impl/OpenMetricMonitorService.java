package com.dianping.monitor.impl;

import android.content.Context;

public final class OpenMetricMonitorService extends MetricMonitorService implements OpenService{
    public OpenMetricMonitorService(int intervalInDays, Context context) {
        this(intervalInDays, context, "");
    }

    public OpenMetricMonitorService(int intervalInDays, Context context, String url) {
        // Uses an empty URL by default. Reports go through the MetricSendV3Manager singleton.
        super(intervalInDays, context, url, MetricSendV3Manager.getInstance(context));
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
