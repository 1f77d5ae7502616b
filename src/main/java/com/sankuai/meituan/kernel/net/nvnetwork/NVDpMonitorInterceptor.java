/*
 * Tags each request on the reactive network chain for monitoring and works out a business status
 * code for its response. httpRequestStatistics fills in a catCommand from the URL when none is
 * set, reads the Content-Type, parse and Crawler-Filter request headers, then maps the response
 * through transferResponse. transferResponse picks the code from the body, an empty body, the
 * crawler check or the HTTP status. putExtraMap then merges monitoring entries built from that
 * code into the response's extend map.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;
import com.sankuai.meituan.retrofit2.MediaType;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class NVDpMonitorInterceptor implements RxInterceptor {

    private int contentTypeT = 0;

    @Override
    public Observable<Response> intercept(final RxChain chain) {
        return httpRequestStatistics(chain);
    }

    private Observable<Response> httpRequestStatistics(final RxChain chain) {
        Request request = chain.request();
        // With no request there is nothing to tag, so the chain proceeds with null untouched.
        if (request == null) {
            return chain.proceed(null);
        }

        String catCommand = request.catCommand();
        if (TextUtils.isEmpty(catCommand)) {
            String urlValue = request.url();
            if (!TextUtils.isEmpty(urlValue)) {
                URL url = null;
                try {
                    // A malformed URL leaves url null, so the request keeps an empty catCommand.
                    url = new URL(urlValue);
                } catch (MalformedURLException ignored) {
                }

                if (null != url) {
                    String host = url.getHost();
                    String path = url.getPath();
                    String compareUrl = host + path;
                    request = request.newBuilder().catCommand(compareUrl).build();
                }
            }
        } else {
            request = request.newBuilder().catCommand(catCommand).build();
        }

        boolean isParse = true;
        boolean isFilter = false;

        // 1: default, 2: thrift, 3: html
        int contentTypeT = 1;

        HashMap<String, String> headers = request.headers();
        if (null != headers) {
            String contentType = headers.get("Content-Type");

            if (!TextUtils.isEmpty(contentType)) {
                // Only an exact thrift type, ignoring case, maps to 2; any type containing html in
                // any case, such as text/html; charset=utf-8, maps to 3.
                if (contentType.equalsIgnoreCase("application/x-thrift")) {
                    contentTypeT = 2;
                } else if (contentType.toUpperCase().contains("html".toUpperCase())) {
                    contentTypeT = 3;
                }
            }
            String parse = headers.get("parse");
            if (!TextUtils.isEmpty(parse)) {
                // Only the literal false, in any case, turns parsing off; any other non-empty
                // value keeps it on.
                isParse = !parse.equalsIgnoreCase("false");
            }

            // The header is removed here so it is not sent on; only true, in any case, enables
            // filtering, and a missing header gives false.
            isFilter = Boolean.parseBoolean(headers
                    .remove("Crawler-Filter"));
            request = request.newBuilder().headers(headers).build();
        }
        final Request finalRequest = request;
        // Body parsing applies only to the default content type, so thrift or html responses skip
        // it even when parse is on.
        final boolean finalIsParse = isParse && contentTypeT == 1;
        final boolean finalIsFilter = isFilter;
        return chain.proceed(request).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                return transferResponse(finalRequest, response, finalIsParse, finalIsFilter);
            }
        });
    }

    private Response transferResponse(final Request request, Response response, boolean isParse, boolean isFilter) {
        // Headers and extend map are made non-null first because later steps put entries into
        // both.
        if (null == response.headers()) {
            response = response.newBuilder().headers(new HashMap<String, String>()).build();
        }
        if (response.getCatExtendMap() == null) {
            response.setCatExtendMap(new HashMap<String, String>());
        }
        byte[] body = response.result();
        int statusCode = response.statusCode();

        // Integer division makes 200 to 299 count as success; a 2xx with no body takes the
        // JSON-null code, which then decides whether the parse branch below runs.
        if ((body == null || body.length == 0) && 2 == statusCode / 100) {
            statusCode = DpMonitorUtil.getJsonNullCode();
        }
        if (2 == statusCode / 100 && isParse) {
            String contentType = response.headers().get("Content-Type");
            MediaType mediaType = null;
            if (!TextUtils.isEmpty(contentType)) {
                mediaType = MediaType.parse(contentType);
            }
            // A charset in the response Content-Type wins; otherwise the body is decoded as UTF-8,
            // together with its Content-Encoding.
            Charset charset = Charset.forName("UTF-8");
            statusCode = DpMonitorUtil.getCode(
                    body,
                    mediaType != null && mediaType.charset() != null ? mediaType.charset() : charset,
                    response.headers().get("Content-Encoding"));
            // The derived code is exposed as a response header as well as through businessCode.
            response.headers().put("nt_business_code", String.valueOf(statusCode));
        } else if (isFilter) {
            if (crawlerFilterResponse(response)) {
                // A 403 whose X-Forbid-Reason is exactly "." is recorded as 8900 instead of 403.
                statusCode = 8900;
            }
        }

        putExtraMap(request, response, statusCode);

        return response.newBuilder().businessCode(statusCode).build();
    }

    private static boolean crawlerFilterResponse(Response responseCommon) {
        return responseCommon != null
                && responseCommon.statusCode() == 403
                && responseCommon.headers() != null
                && ".".equalsIgnoreCase(responseCommon.headers().get("X-Forbid-Reason"));
    }

    private void putExtraMap(Request request, Response response, int statusCode) {
        if (request == null || response == null) {
            return;
        }
        // Both the raw HTTP status and the derived code go in, so they can differ, such as 200
        // against a code read from the body.
        Map<String, String> catExtraMap = DpMonitorUtil.getCatExtraMap("shark", response.statusCode(), String.valueOf(statusCode), request.url());
        String M_TraceId = null;
        if (request.headers() != null) {
            M_TraceId = request.headers().get("M-TraceId");
        }
        // The request's M-TraceId wins; the response's is used only when the request has none.
        if (TextUtils.isEmpty(M_TraceId) && response.headers() != null) {
            M_TraceId = response.headers().get("M-TraceId");
        }
        if (!TextUtils.isEmpty(M_TraceId)) {
            catExtraMap.put("M-TraceId", M_TraceId);
        }

        Map<String, String> extraMap = response.getCatExtendMap();
        // Handles a null map itself rather than relying on transferResponse having set one.
        if (extraMap == null) {
            response.setCatExtendMap(catExtraMap);
            return;
        }
        extraMap.putAll(catExtraMap);
    }
}
