/*
 * Adds MTGuard signature headers to each Retrofit request before it is sent, and logs the headers
 * before and after signing. intercept passes the chain to makeRiskRequestSignature and proceeds
 * with whatever request comes back. A failure to sign is reported, tagged as a long request, and
 * never stops the call.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Keep
public class RiskSigInterceptor implements Interceptor {
    private Context mContext;

    public RiskSigInterceptor(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Returns null without proceeding when there is no chain or request. Otherwise the signed
     * request is sent, or the original one when no builder could be made.
     */
    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        if (chain == null || chain.request() == null) {
            return null;
        }

        Request request = makeRiskRequestSignature(chain);
        LogTracker.trace("RiskSigInterceptor", "end" + ", risk header = " + takeHeaderString(request), true);

        return chain.proceed(request);
    }


    /**
     * The signature is computed from the original request, not from the builder. Each returned
     * header is added with addHeader, so a header of the same name already on the request is kept
     * alongside the new one. A null or empty map, or one without mtgsig, is reported as a failure,
     * and the request is still sent.
     */
    private Request makeRiskRequestSignature(Chain chain) {
        if (chain == null || chain.request() == null) {
            return null;
        }
        Request request = chain.request();

        LogTracker.trace("RiskSigInterceptor", "start" + ", url = " + request.url(), true);
        LogTracker.trace("RiskSigInterceptor", "origin header = " + takeHeaderString(request), true);
        Request.Builder builder = null;
        try {
            builder = request.newBuilder();
        } catch (Exception e) {
            builder = null;
        }

        if (builder == null) {
            return request;
        }

        //signature
        Map<String, String> headerMap = SignatureUtils.takeMTGuardSignature(request);
        if (headerMap != null && headerMap.size() > 0) {
            String sig = headerMap.get("mtgsig");
            if (TextUtils.isEmpty(sig)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.LONG_REQ, 0, 100);
            }

            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.addHeader(key, value);
            }

        } else {
            RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.LONG_REQ, 0, 100);
        }
        return builder.build();

    }

    /**
     * Lists each named header as name:value followed by a comma and a newline, so headers A=1 and
     * B=2 give "A:1," and "B:2," on separate lines. Returns an empty string when there are no
     * headers.
     */
    private String takeHeaderString(Request request) {
        if (request == null || request.headers() == null) {
            return "";
        }
        List<Header> headers = request.headers();
        if (headers.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (Header header : headers) {
            if (header == null || TextUtils.isEmpty(header.getName())) {
                continue;
            }

            builder.append(header.getName()).append(":").append(header.getValue()).append(",").append("\n");
        }
        return builder.toString();

    }
}
