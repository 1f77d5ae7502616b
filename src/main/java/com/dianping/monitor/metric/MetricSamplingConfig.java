package com.dianping.monitor.metric;

import com.dianping.logreportswitcher.LogReportSwitcher;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-metric sampling rates (per mille) from the log switcher's "metric sample" config, a JSON
 * object of key to rate. A key with no rate is not sampled (-1).
 */
public class MetricSamplingConfig {
    private static final MetricSamplingConfig INSTANCE = new MetricSamplingConfig();

    private volatile Map<String, Integer> rates = new HashMap<>();
    private String builtFrom;

    public static MetricSamplingConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void buildOrUpdateSamplingConfig() {
        String config = LogReportSwitcher.instance().getMetricSampleRate();
        if (config == null || config.equals(builtFrom)) {
            return;
        }
        Map<String, Integer> next = new HashMap<>();
        try {
            JSONObject json = new JSONObject(config);
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                next.put(key, json.optInt(key, -1));
            }
        } catch (Exception e) {
            return;
        }
        rates = next;
        builtFrom = config;
    }

    public int getConfigRateData(String key) {
        Integer rate = rates.get(key);
        return rate == null ? -1 : rate;
    }
}
