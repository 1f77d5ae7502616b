package com.meituan.met.mercury.load.report;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.Map;

/**
 * Sends a resource metric at once (real time), for the performance dashboards.
 */
class MetricReporter {

    static void sendReport(String business, String name, String version, String metric, Float value, Map<String, String> tags) {
        Babel.logRT(new Log.Builder(String.valueOf(value)).tag(metric)
                .optional(BabelReporter.ReportFields.of(business, name, version, value, tags)).build());
    }
}
