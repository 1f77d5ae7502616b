/*
 * Sends monitor diagnostics to Android logcat and to the Logan and NetWorkLog writers. Logcat
 * output happens only while BaseMonitorService.DEBUG is set, while the Logan and NetWorkLog writes
 * do not depend on that flag. Internal messages go out as type 1 and cat messages as type 5.
 */
package com.dianping.monitor;

import android.util.Log;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.metric.MetricData;
import com.dianping.networklog.Logan;
import com.dianping.networklog.NetWorkLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BLog {

    private static final String TAG = "BaseMonitorService";

    public static void d(String info) {
        if (BaseMonitorService.DEBUG) {
            Log.i(TAG, info);
        }
    }

    public static void inner_log(String info) {
        Logan.w(info, 1);
    }

    public static void cat_log(String info) {
        Logan.w(info, 5);
    }

    public static void inner_log(Throwable throwable) {
        if (BaseMonitorService.DEBUG && throwable != null) {
            throwable.printStackTrace();
        }
        // The stack trace is written to Logan even when DEBUG is off, and a null throwable writes
        // an empty string.
        Logan.w(getStackTraceString(throwable), 1);
    }

    public static final String[] METRICS_TAGS = new String[]{"catmetrics"};

    public static void cat_log(String info, long sendTime, long requestTime, boolean innerSign) {
        if (BaseMonitorService.DEBUG) {
            Log.i(TAG, info);
        }
        // Messages flagged innerSign stop after the debug echo and never reach NetWorkLog.
        if (innerSign) {
            return;
        }
        NetWorkLog.w(info, 5, sendTime, requestTime);
    }

    /**
     * Returns an empty string for null or when printing the trace throws.
     */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        try {
            t.printStackTrace(writer);
            writer.flush();
            return stringWriter.toString();
        } catch (Throwable e) {
        } finally {
            // Runs on both the success and failure paths, including after the early return above.
            writer.close();
        }
        return "";
    }

    public static void logMetric(MetricData data) {
        if (CatConfig.isLogSingleMetric()) {
            // Metric JSON is tagged with METRICS_TAGS and written only when CatConfig enables
            // single-metric logging.
            Logan.w(data.toJSON().toString(), 5, METRICS_TAGS);
        }
    }
}
