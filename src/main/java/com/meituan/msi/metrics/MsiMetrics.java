/*
 * Builds one Babel log entry for a native API call and sends it on the prism-report-knb channel.
 * Callers fill a Builder, whose report source is required, and pass it to reportApiCall.
 * reportApiCall turns the builder's fields into an optional-field map and uses placeholder strings
 * for empty values. An exception while building or logging is sent as a separate real-time entry
 * instead.
 */
package com.meituan.msi.metrics;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

public class MsiMetrics {
    public static final String KEY_SOURCE = "source";
    public static final String KEY_CALL_API_SOURCE = "callAPISource";
    public static final String KEY_API_NAME = "apiName";
    public static final String KEY_TITANS_NEW_ARCHITECTURE = "titansNewArchitecture";


    private MsiMetrics() {

    }

    /**
     * @param builder 详细字段参考Builder
     */
    public static void reportApiCall(Builder builder) {
        if (builder == null) {
            return;
        }
        // A null source drops the report without logging anything, just like a null builder.
        if (builder.reportSource == null) {
            //必选选项
            return;
        }
        try {
            Map<String, Object> optionals = new HashMap<>();
            optionals.put(KEY_SOURCE, builder.reportSource.reportSource);
            // Example: MMP with an empty callAPISource adds no field, while TITANS with an empty
            // callAPISource adds "callAPISource null".
            if (!TextUtils.isEmpty(builder.callAPISource)) {
                optionals.put(KEY_CALL_API_SOURCE, builder.callAPISource);
            } else if (!builder.reportSource.reportSource.equalsIgnoreCase("mrn") && !builder.reportSource.reportSource.equalsIgnoreCase("mmp")) {
                //mrn和mmp不需要callAPISource字段
                optionals.put(KEY_CALL_API_SOURCE, "callAPISource null");
            }
            // A null or empty apiName, including the Builder default, is logged as "apiName null".
            if (!TextUtils.isEmpty(builder.apiName)) {
                optionals.put(KEY_API_NAME, builder.apiName);
            } else {
                optionals.put(KEY_API_NAME, "apiName null");
            }
            // Sent as "true" or "false" only when the setter was called.
            if (builder.titansNewArchitecture != null) {
                optionals.put(KEY_TITANS_NEW_ARCHITECTURE, builder.titansNewArchitecture.toString());
            }
            optionals.put("reportType", "native");
            Babel.log(new Log.Builder("").tag("apiCall").reportChannel("prism-report-knb").optional(optionals).build());
        } catch (Exception e) {
            // The exception text becomes the log message, tagged apiCallException, on the same
            // channel.
            Babel.logRT(new Log.Builder("" + e.toString()).tag("apiCallException").reportChannel("prism-report-knb").build());
        }
    }

    public static class Builder {
        private ReportSource reportSource;
        private String callAPISource = "";
        private String apiName = "";
        /**
         * Boxed so that an unset value stays null and is left out of the report.
         */
        private Boolean titansNewArchitecture;

        public Builder reportSource(ReportSource source) {
            this.reportSource = source;
            return this;
        }

        public Builder callAPISource(String callAPISource) {
            this.callAPISource = callAPISource;
            return this;
        }

        public Builder apiName(String apiName) {
            this.apiName = apiName;
            return this;
        }

        public Builder titansNewArchitecture(boolean titansNewArchitecture) {
            this.titansNewArchitecture = titansNewArchitecture;
            return this;
        }
    }

    public enum ReportSource {
        MMP("mmp"),
        MRN("mrn"),
        TITANS("titans"),
        MSI("msi");
        /**
         * Lower-case value written under KEY_SOURCE and compared case-insensitively to decide
         * whether the callAPISource placeholder is added.
         */
        private String reportSource;

        ReportSource(String reportSource) {
            this.reportSource = reportSource;
        }
    }

}
