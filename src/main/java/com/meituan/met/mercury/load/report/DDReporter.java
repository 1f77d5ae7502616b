/*
 * Forwards one metric value to both BabelReporter and MetricReporter. The value can be given
 * through a resource object or through its business, name and version fields, and the report is
 * dropped when required fields are missing.
 */
package com.meituan.met.mercury.load.report;

import android.text.TextUtils;

import com.meituan.met.mercury.load.core.DDResource;

import java.util.Map;

public class DDReporter {

    public static void sendReport(DDResource resource, String metric, Float value, Map<String, String> tags) {
        // A null resource sends nothing; otherwise its business, name and version are read and
        // passed to the overload below.
        if (resource == null) {
            return;
        }
        sendReport(resource.getBusiness(), resource.getName(), resource.getVersion(), metric, value, tags);
    }

    public static void sendReport(String business, String name, String version, String metric, Float value, Map<String, String> tags) {
        // Business and metric must be non-empty and value non-null; name, version and tags pass
        // through even when null or empty.
        if (TextUtils.isEmpty(business) || TextUtils.isEmpty(metric) || value == null) {
            return;
        }

        BabelReporter.getInstance().sendReport(business, name, version, metric, value, tags);
        MetricReporter.sendReport(business, name, version, metric, value, tags);
    }

}
