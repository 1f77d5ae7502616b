/*
 * Adds a generated M-TraceId header to outgoing requests, but only when the tunnel common config
 * has its trace switch on and lists the request's host. Requests that already carry a non-empty
 * M-TraceId, or that fail any config check, are forwarded unchanged.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkTraceIdInterceptor implements Interceptor {

    public static final String M_TRACEID = "M-TraceId";

    public OkTraceIdInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // An existing non-empty trace id is kept, so the header is never added twice.
        if (!TextUtils.isEmpty(request.header(M_TRACEID))) {
            return chain.proceed(request);
        }

        boolean valid = false;

        TunnelConfig.TunnelCommonConfig tunnelCommonConfig = TunnelConfig.getCommonConfig();
        if (tunnelCommonConfig != null && tunnelCommonConfig.traceIdSwitch
                && tunnelCommonConfig.traceIdHostList != null && !tunnelCommonConfig.traceIdHostList.isEmpty()) {
            HttpUrl httpUrl = request.url();
            for (String host : tunnelCommonConfig.traceIdHostList) {
                // Hosts must match exactly. Subdomains or different letter case of a listed host
                // do not qualify.
                if (host.equals(httpUrl.host())) {
                    valid = true;
                    break;
                }
            }
        }

        if (!valid) {
            return chain.proceed(request);
        }

        Request.Builder reqBuilder = chain.request().newBuilder();
        // addHeader appends to the request. This is safe from duplication only because the early
        // return above ruled out an existing non-empty value.
        reqBuilder.addHeader(M_TRACEID, MTraceId.generate());
        return chain.proceed(reqBuilder.build());
    }
}
