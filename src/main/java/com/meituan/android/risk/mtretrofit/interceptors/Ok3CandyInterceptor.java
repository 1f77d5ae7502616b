/*
 * Does the same risk-parameter work as the NV interceptor, but as a synchronous OkHttp
 * interceptor. makeRiskRequest and addCommonParam rebuild the request, using removeHeader before
 * addHeader so that each added header replaces any earlier value instead of repeating it. After
 * proceed, intercept reports status codes and checks headers with the case-insensitive
 * shouldHandleMtsiRisk. For a verification response it reads the whole body through
 * cloneInputStream, may open YodaConfirm, and returns a copy whose body is rebuilt from the
 * buffered bytes by getOriginalResponse. If the body cannot be read, intercept throws IOException
 * instead of returning.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;
import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;
import com.meituan.android.yoda.YodaConfirm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Ok3CandyInterceptor implements Interceptor {

    /**
     * Context for the parameter utilities, the passport lookups and YodaConfirm; only the Yoda
     * call checks it for null.
     */
    private Context mContext;

    public Ok3CandyInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        LogTracker.trace("Ok3CandyInterceptor", "start", true);
        if (RiskCommonReport.isReport(100)) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept", RiskCommonReport.SHORT_REQ, 0, 1);
        }
        Response response;
        Request originalRequest = chain.request();

        // 构造风控请求
        Request request = makeRiskRequest(chain);

        LogTracker.trace("Ok3CandyInterceptor", "end", true);
        // request is null only when the chain had no request; in that case the original request is
        // passed through.
        if (request == null) {
            return chain.proceed(originalRequest);
        } else {
            response = chain.proceed(request);

            // 处理错误码
            reportErrorCode(response, request.url() != null ? request.url().toString() : "");

            // A response with no headers, or an empty header set, is reported and returned before
            // the verification check runs.
            if (response == null || response.headers() == null || response.headers().size() == 0) {
                RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.SHORT_REQ, 0,
                        request.url() != null ? request.url().toString() : "", 100);
                return response;
            }

            if (shouldHandleMtsiRisk(response)) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.SHORT_REQ, 0,
                            100);
                    return response;
                }
                // Reading the stream uses up the body, which is why the bytes are buffered and put
                // back into the response before it returns.
                InputStream in = responseBody.byteStream();
                if (in == null) {
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.SHORT_REQ, 0,
                            100);
                    return response;
                }

                // 从流里面读出内容
                ByteArrayOutputStream outputStream = cloneInputStream(in);
                if (outputStream == null) {
                    // The body is closed before throwing, so a failed read does not leave the
                    // connection open.
                    responseBody.close();
                    throw new IOException("failed to read 418 response body");
                }
                String result = "";
                try {
                    // UTF-8 is given explicitly here, unlike the NV version, which uses the
                    // platform default.
                    result = new String(outputStream.toByteArray(), Charset.forName("UTF-8"));
                } catch (Exception e) {
                    LogTracker.trace("MtRetrofitInterceptor", "intercept exception = " + e.getMessage(), true);
                }

                // 解析MTSI信息
                MtsiInfo mtsiInfo = MtsiInfo.parseMtsiInfo(result);
                if (mtsiInfo != null) {
                    mtsiInfo.httpCode = response.code();
                }
                if (mtsiInfo != null && mtsiInfo.isShouldOpenYoda()) {
                    if (mContext != null) {
                        YodaConfirm.interceptConfirm(mContext, mtsiInfo.requestCode, null);
                    }
                } else {
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.SHORT_REQ, 0,
                            100);
                }
                // The response is rebuilt from the buffered bytes whether or not Yoda was opened,
                // so callers can still read the body.
                return getOriginalResponse(response, outputStream.toByteArray());
            } else {
                ResponseBody body = response.body();
                // byteStream is called only to test for null, and the response is reported only
                // when the status is 400 or above.
                if (body == null || body.byteStream() == null) {
                    if (response != null && response.code() >= 400) {
                        RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.SHORT_REQ, 0,
                                request.url() != null ? request.url().toString() : "", 100);
                    }
                }
            }
            return response;
        }
    }

    /**
     * Uses the same status-to-code mapping as the NV interceptor. OkHttp looks up header names
     * without regard to case, so each pair of spellings matches the same header.
     */
    private void reportErrorCode(Response response, String url) {
        if (response != null) {
            int errorCode = 0;
            int statusCode = response.code();
            switch (statusCode) {
                case 302:
                    errorCode = 1302;
                    break;
                case 414:
                    errorCode = 1414;
                    break;
                case 418:
                    errorCode = 1418;
                    break;
                case 431:
                    errorCode = 1431;
                    break;
                case 403:
                    if (response.headers() != null) {
                        if (response.headers().values("x-ufe-forbidden").size() > 0 || response.headers().values("X-UFE-Forbidden").size() > 0) {
                            errorCode = 1403;
                        } else if (response.headers().values("x-forbid-reason").size() > 0 || response.headers().values("X-Forbid-Reason").size() > 0) {
                            errorCode = 14030;
                        } else {
                            errorCode = 14031;
                        }
                    } else {
                        errorCode = 14031;
                    }
                    break;
            }
            if (errorCode != 0) {
                RiskCommonReport.reportRiskCommonApiWithUrl("risk_http_error_code", errorCode, 0,
                        url, 100);
            }
        }
    }

    private Request makeRiskRequest(Chain chain) {
        boolean needReportSignature = false;
        long t1 = System.currentTimeMillis();
        Request request = null;
        if (chain != null && chain.request() != null) {
            request = chain.request();
            LogTracker.trace("Ok3CandyInterceptor", "origin url = " + request.url(), true);

            // OkHttp's header() lookup ignores case and returns the last value. The lowercase
            // spelling is tried only when the first lookup is empty or missing.
            String originHost = request.header("MKOriginHost");
            if (TextUtils.isEmpty(originHost)) {
                originHost = request.header("mkoriginhost");
            }

            boolean shouldAppend = RiskCommonParamUtils.isNeedAppendParam(mContext, request.url().toString(), originHost);
            if (!shouldAppend) {
                return request;
            }

            Uri uri = Uri.parse(request.url().toString());
            if (uri == null) {
                return request;
            }

            okhttp3.Request.Builder requestBuilder = null;
            Set<String> queryNames = uri.getQueryParameterNames();
            if (queryNames != null && queryNames.contains("csecversion")) {
                RiskCommonReport.reportRiskCommonApi("risk_intercept_h5_dup",
                        RiskCommonReport.SHORT_REQ, 0, 100);
                requestBuilder = request.newBuilder();
            } else {
                needReportSignature = true;
                if (RiskCommonReport.isReport(100)) {
                    RiskCommonReport.reportRiskCommonApi("risk_intercept_sig", RiskCommonReport.SHORT_REQ, 0, 1);
                }
                requestBuilder = addCommonParam(request);
            }

            if (requestBuilder == null) {
                return request;
            }
            boolean shouldAppendHeader = true;
            if (queryNames != null && queryNames.contains("yodaReady")) {
                shouldAppendHeader = false;
            }
            if (shouldAppendHeader && YodaConfirm.isInterceptReady()) {
                // Each header is removed before it is added, so the request carries exactly one
                // yodaReady and one yodaVersion value.
                requestBuilder.removeHeader("yodaReady");
                requestBuilder.addHeader("yodaReady", "native");
                requestBuilder.removeHeader("yodaVersion");
                requestBuilder.addHeader("yodaVersion", YodaConfirm.getVersion());
            }

            if (needReportSignature && RiskCommonReport.isReport(100)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_consume", RiskCommonReport.SHORT_REQ, System.currentTimeMillis() - t1, 1);
            }
            request = requestBuilder.build();
        }

        return request;
    }

    private Request.Builder addCommonParam(Request request) {
        User user = PassportUtils.getPassportUser(mContext, RiskCommonReport.SHORT_REQ);
        User epassportUser = PassportUtils.getEPassportUser(mContext, RiskCommonReport.SHORT_REQ);
        // 请求url
        String url = RiskCommonParamUtils.makeRiskUrl(mContext, request.url().toString(), user, epassportUser);
        Request.Builder builder = null;
        try {
            builder = request.newBuilder().url(url);
        } catch (Exception e) {
        }
        if (builder == null) {
            return null;
        }
        // Copies the original headers into a plain map for makeRiskHeader. A repeated name keeps
        // only its last value (two Cookie headers leave just the second), but the builder keeps
        // all of them unless the same key comes back below.
        Map<String, String> header = new HashMap<>();
        initOriginalHeaders(header, request);
        // 请求头
        Map<String, String> headers = RiskCommonParamUtils.makeRiskHeader(mContext,
                header,
                user,
                epassportUser, RiskCommonReport.SHORT_REQ);
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                // Each existing value is removed first so the risk header replaces it; addHeader
                // alone would append a second value.
                builder.removeHeader(key);
                String value = entry.getValue();
                builder.addHeader(key, value);
            }
        }

        // mtgsig
        Map<String, String> mtgsig = SignatureUtils.takeMTGuardSignature(builder.build());
        if (mtgsig != null && mtgsig.size() > 0) {
            String value = mtgsig.get("mtgsig");
            if (TextUtils.isEmpty(value)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.SHORT_REQ, 0, 100);
            }
            for (Map.Entry<String, String> entry : mtgsig.entrySet()) {
                String key = entry.getKey();
                value = entry.getValue();
                // Signature headers replace any values of the same name, in the same way as the
                // risk headers above.
                builder.removeHeader(key);
                builder.addHeader(key, value);
            }
        } else {
            RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.SHORT_REQ, 0, 100);
        }

        LogTracker.trace("common param", "url = " + url, true);
        LogTracker.trace("common param", "header = " + RiskCommonParamUtils.takeHeaders(headers, mtgsig), true);
        return builder;
    }

    /**
     * Copies each header by index; a later duplicate name overwrites an earlier one in the map.
     */
    private void initOriginalHeaders(Map<String, String> header, Request request) {
        if (request == null||request.headers()==null||header==null) {
            return;
        }
        int headSize = request.headers().size();
        for (int i = 0; i < headSize; i++) {
            header.put(request.headers().name(i), request.headers().value(i));
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and does not close the input. Any
     * Throwable is logged and turned into null, which the caller turns into an IOException.
     */
    private ByteArrayOutputStream cloneInputStream(InputStream input) {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) > -1) {
                byteOutputStream.write(buffer, 0, len);
            }
            byteOutputStream.flush();
            return byteOutputStream;
        } catch (Throwable t) {
            MTGuardLog.setErrorLogan(t);
            return null;
        }
    }

    /**
     * 给请求的返回的response的body加上缓存
     *
     * @param originalResponse 请求返回的原始response
     * @param result           response的body流
     * @return 加上body缓存的response
     */
    private Response getOriginalResponse(Response originalResponse, byte[] result) {
        // Keeps the status and headers and swaps in a body built from the buffered bytes with the
        // original content type. A null array becomes a one-byte body, and the method relies on
        // the caller having already checked that body() is non-null.
        return originalResponse.newBuilder().body(ResponseBody.create(originalResponse.body().contentType(),
                result == null ? new byte[1] : result)).build();
    }

    /**
     * 是否是MTSI的风险需要处理的请求
     * 判断条件：
     * 1. http status code是418
     * 2. header中有sec-yoda-check, sec-yoda-check值为true
     *
     * @param originalResponse 请求返回的响应 Response
     * @return true表示可以处理MTSI风险，false表示不会处理
     */
    private boolean shouldHandleMtsiRisk(Response originalResponse) {
        // 响应码是418
        if (originalResponse != null && originalResponse.code() == MtsiInfo.YODA_HTTP_CODE) {
            // Header names and the "true" value are compared without regard to case, and any
            // sec-yoda-check value other than true rejects the response. A Content-Type that lacks
            // the JSON type also rejects it, but a missing Content-Type does not, so 418 with
            // "sec-yoda-check: TRUE" and no content type returns true.
            boolean hasSecYoda = false;
            for (int i = 0; i < originalResponse.headers().size(); i++) {
                if (!TextUtils.isEmpty(originalResponse.headers().name(i))) {
                    // header的sec-yoda-check不为true
                    if (originalResponse.headers().name(i).equalsIgnoreCase("sec-yoda-check") &&
                            !"true".equalsIgnoreCase(originalResponse.headers().value(i))) {
                        return false;
                    }
                    // header中有sec-yoda-check, sec-yoda-check值为true
                    if (originalResponse.headers().name(i).equalsIgnoreCase("sec-yoda-check") &&
                            "true".equalsIgnoreCase(originalResponse.headers().value(i))) {
                        hasSecYoda = true;
                    }
                    // Content-Type不是application/json
                    if (originalResponse.headers().value(i) != null) {
                        if ("Content-Type".equalsIgnoreCase(originalResponse.headers().name(i)) &&
                                !originalResponse.headers().value(i).contains(
                                        DFPConfigs.getContentType(ContentType.application_json))) {
                            return false;
                        }
                    }
                }
            }
            // The result is true only if at least one sec-yoda-check header was true and no header
            // caused a rejection along the way.
            return hasSecYoda;
        }

        return false;
    }
}
