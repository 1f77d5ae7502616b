// Stand-in for the traffic-metrics hook (com.meituan.metrics.traffic.reflection.OkHttp3Wrapper): no
// traffic is counted here, so the client builder is left as it is.
package com.meituan.metrics.traffic.reflection;

import okhttp3.OkHttpClient;

public class OkHttp3Wrapper {
    public static void addInterceptorToBuilder(OkHttpClient.Builder builder) {
    }
}
