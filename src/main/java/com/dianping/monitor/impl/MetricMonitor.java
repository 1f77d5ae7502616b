/*
 * A chained metric: add values, tags and extra, then send. The three upload helpers send cpu, fps
 * or memory samples for a page.
 */
package com.dianping.monitor.impl;

import java.util.List;

public interface MetricMonitor {
    MetricMonitor addValues(String key, List<Float> value);

    MetricMonitor addTags(String key, String value);

    MetricMonitor addExtra(String extra);

    void send();

    void sendCpuUpload(String page, Float... values);

    void sendFpsUplaod(String page, Float... values);

    void sendMemUplaod(String page, Float... values);
}
