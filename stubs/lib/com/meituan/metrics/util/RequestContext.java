// Stand-in for the metrics library's per-request context (com.meituan.metrics.util.RequestContext):
// no request is traced here, so no thread has a context and get() gives null.
package com.meituan.metrics.util;

import java.util.Map;

public class RequestContext {
    private final Map<String, Object> data = new java.util.HashMap<>();

    public static RequestContext get() {
        return null;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
