/*
 * Builds a batched Babel log for each metric: the value is the log text, the metric is the tag,
 * and a field map holds the resource identity and value. ReportFields is shared with the real-time
 * reporter.
 */
package com.meituan.met.mercury.load.report;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a resource metric to Babel, batched: the metric name is the tag, the resource and the
 * value ride along.
 */
class BabelReporter {

    private static final BabelReporter sInstance = new BabelReporter();

    static BabelReporter getInstance() {
        return sInstance;
    }

    void sendReport(String business, String name, String version, String metric, Float value, Map<String, String> tags) {
        Babel.log(new Log.Builder(String.valueOf(value)).tag(metric).optional(ReportFields.of(business, name, version, value, tags)).build());
    }

    static class ReportFields {
        static Map<String, Object> of(String business, String name, String version, Float value, Map<String, String> tags) {
            Map<String, Object> fields = new HashMap<>();
            if (tags != null) {
                fields.putAll(tags);
            }
            // Caller tags go in first, so a tag named business, name, version or value is
            // overwritten by the fixed fields.
            fields.put("business", business);
            fields.put("name", name);
            fields.put("version", version);
            fields.put("value", value);
            return fields;
        }
    }
}
