// Stand-in for the KiteFly log record (com.meituan.android.common.kitefly.Log): a message with its
// tag, report channel and optional fields, built by Log.Builder and handed to Babel.
package com.meituan.android.common.kitefly;

import java.util.HashMap;
import java.util.Map;

public class Log {
    public final String details;
    public final String tag;
    public final String reportChannel;
    public final Map<String, Object> optional;

    private Log(Builder builder) {
        details = builder.details;
        tag = builder.tag;
        reportChannel = builder.reportChannel;
        optional = builder.optional;
    }

    @Override
    public String toString() {
        return "[" + tag + "@" + reportChannel + "] " + details + (optional.isEmpty() ? "" : " " + optional);
    }

    public static class Builder {
        private final String details;
        private String tag = "";
        private String reportChannel = "";
        private final Map<String, Object> optional = new HashMap<>();

        public Builder(String details) {
            this.details = details;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder optional(Map<String, ?> optional) {
            if (optional != null) {
                this.optional.putAll(optional);
            }
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
