/*
 * Adds risk-control parameters to outgoing NV requests and watches the responses that come back.
 * makeRiskRequest first asks RiskCommonParamUtils whether the URL needs parameters at all. If it
 * does, addCommonParam rewrites the URL, adds the risk headers and attaches the guard signature,
 * and Yoda headers are added when YodaConfirm is ready. In the Rx map step the status code goes to
 * reportErrorCode, and a response that passes shouldHandleMtsiRisk is parsed into MtsiInfo, which
 * may open YodaConfirm. Every branch of the map step returns the same response object it was
 * given.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;
import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;
import com.meituan.android.yoda.YodaConfirm;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

public class NVCandyInterceptor implements RxInterceptor {

    /**
     * Context for the parameter utilities, the passport lookups and YodaConfirm; the Yoda call
     * checks it for null, but the other calls receive it as it is.
     */
    private Context mContext;

    public NVCandyInterceptor(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public Observable<Response> intercept(final RxInterceptor.RxChain chain) {
        LogTracker.trace("NVCandyInterceptor", "start", true);
        // Sampled counter of interceptions, reported only when isReport(100) allows it.
        if (RiskCommonReport.isReport(100)) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept", RiskCommonReport.LONG_REQ, 0, 1);
        }

        // 构造风控请求
        Request request = makeRiskRequest(chain);

        LogTracker.trace("NVCandyInterceptor", "end", true);
        // The map step runs on whatever the downstream chain emits and captures the rebuilt
        // request, so the reports carry the rewritten URL and fall back to "" when request is
        // null.
        return chain.proceed(request).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                // 请求是否成功
                if (response == null) {
                    RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.LONG_REQ, 0,
                            request == null ? "" : request.url(), 100);
                } else {
                    // 处理错误码
                    reportErrorCode(response, request == null ? "" : request.url());

                    // The verification check comes first; shouldHandleMtsiRisk returns false for
                    // headerless responses, so those fall through to the bad-response branch
                    // below.
                    if (shouldHandleMtsiRisk(response)) {
                        byte[] result = response.result();
                        if (result == null || result.length <= 0) {
                            RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.LONG_REQ, 0, 100);
                            return response;
                        }
                        // The body is decoded with the platform default charset, because no
                        // charset is passed to the String constructor.
                        MtsiInfo mtsiInfo = MtsiInfo.parseMtsiInfo(new String(result));
                        if (mtsiInfo != null) {
                            // The real status code is copied onto the parsed info before
                            // isShouldOpenYoda is asked.
                            mtsiInfo.httpCode = response.statusCode();
                        }
                        if (mtsiInfo != null && mtsiInfo.isShouldOpenYoda()) {
                            if (mContext != null) {
                                // The call passes requestCode with a null third argument, and the
                                // response still goes on to the caller unchanged.
                                YodaConfirm.interceptConfirm(mContext, mtsiInfo.requestCode, null);
                            }
                        } else {
                            // This failure is reported both when parsing returns null and when the
                            // parsed info declines to open Yoda.
                            RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.LONG_REQ, 0, 100);
                        }
                    } else if (response.headers() == null) {
                        RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.LONG_REQ, 0,
                                request == null ? "" : request.url(), 100);
                    } else {
                        byte[] result = response.result();
                        // An empty body counts as bad only together with an error status; a 204
                        // with no body is not reported, but a 500 with no body is.
                        if ((result == null || result.length <= 0) && response.statusCode() >= 400) {
                            RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.LONG_REQ, 0,
                                    request == null ? "" : request.url(), 100);
                        }
                    }
                }
                return response;
            }
        });
    }

    /**
     * Turns selected HTTP statuses into report codes: 302 becomes 1302, 414 becomes 1414, 418
     * becomes 1418 and 431 becomes 1431, and 403 is split by its headers. Any other status leaves
     * errorCode at 0, and nothing is sent.
     */
    private void reportErrorCode(Response response, String url) {
        if (response != null) {
            int errorCode = 0;
            int statusCode = response.statusCode();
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
                        // HashMap lookup is exact, so both spellings are tried. x-ufe-forbidden
                        // wins over x-forbid-reason, and a 403 with neither header, or with no
                        // headers at all, yields 14031.
                        if (response.headers().containsKey("x-ufe-forbidden") || response.headers().containsKey("X-UFE-Forbidden")) {
                            errorCode = 1403;
                        } else if (response.headers().containsKey("x-forbid-reason") || response.headers().containsKey("X-Forbid-Reason")) {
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

    /**
     * Returns the untouched request when no parameters are needed, when the URI cannot be parsed
     * or when no builder can be made. It returns null only when the chain or its request is null,
     * and t1 is taken here so the signing cost can be measured.
     */
    private Request makeRiskRequest(RxInterceptor.RxChain chain) {
        boolean needReportSignature = false;
        long t1 = System.currentTimeMillis();
        Request request = null;
        if (chain != null && chain.request() != null) {
            request = chain.request();
            LogTracker.trace("NVCandyInterceptor", "origin url = " + request.url(), true);

            // 小写的mkoriginhost优先
            String originHost = "";
            if (request.headers() != null && request.headers().containsKey("MKOriginHost")) {
                originHost = request.headers().get("MKOriginHost");
            }
            // The lowercase key is read second, so when both spellings exist its value overwrites
            // the other one, as the comment above requires.
            if (request.headers() != null && request.headers().containsKey("mkoriginhost")) {
                originHost = request.headers().get("mkoriginhost");
            }

            boolean shouldAppend = RiskCommonParamUtils.isNeedAppendParam(mContext, request.url(), originHost);
            if (!shouldAppend) {
                return request;
            }

            Uri uri = Uri.parse(request.url());
            if (uri == null) {
                return request;
            }

            Request.Builder requestBuilder = null;
            Set<String> queryNames = uri.getQueryParameterNames();
            // A URL already carrying csecversion is not signed again; a plain copy of the builder
            // is used, so only the Yoda headers can still be added.
            if (queryNames != null && queryNames.contains("csecversion")) {
                RiskCommonReport.reportRiskCommonApi("risk_intercept_h5_dup", RiskCommonReport.LONG_REQ, 0, 100);
                requestBuilder = request.newBuilder();
            } else {
                needReportSignature = true;
                if (RiskCommonReport.isReport(100)) {
                    RiskCommonReport.reportRiskCommonApi("risk_intercept_sig", RiskCommonReport.LONG_REQ, 0, 1);
                }
                requestBuilder = addCommonParam(request);
            }

            if (requestBuilder == null) {
                return request;
            }

            boolean shouldAppendHeader = true;
            // A yodaReady query parameter suppresses both Yoda headers.
            if (queryNames != null && queryNames.contains("yodaReady")) {
                shouldAppendHeader = false;
            }
            if (shouldAppendHeader && YodaConfirm.isInterceptReady()) {
                requestBuilder.addHeaders("yodaReady", "native");
                requestBuilder.addHeaders("yodaVersion", YodaConfirm.getVersion());
            }

            // Only the signing path reports elapsed time; with t1 at 1000 ms and the clock now at
            // 1012 ms, 12 is reported.
            if (needReportSignature && RiskCommonReport.isReport(100)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_consume", RiskCommonReport.LONG_REQ, System.currentTimeMillis() - t1, 1);
            }
            request = requestBuilder.build();
        }

        return request;
    }

    /**
     * Both passport users are fetched once and shared by the URL and header builders. Any
     * exception thrown while applying the new URL is swallowed, and in that case null is returned,
     * which makes makeRiskRequest send the original request.
     */
    private Request.Builder addCommonParam(Request request) {
        User user = PassportUtils.getPassportUser(mContext, RiskCommonReport.LONG_REQ);
        User epassportUser = PassportUtils.getEPassportUser(mContext, RiskCommonReport.LONG_REQ);
        // 请求url
        String url = RiskCommonParamUtils.makeRiskUrl(mContext, request.url(), user, epassportUser);
        Request.Builder builder = null;
        try {
            builder = request.newBuilder().url(url);
        } catch (Exception e) {
        }
        if (builder == null) {
            return null;
        }
        // 请求头
        Map<String, String> headers = RiskCommonParamUtils.makeRiskHeader(mContext, request.headers(), user,
                epassportUser, RiskCommonReport.LONG_REQ);

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.addHeaders(key, value);
            }
        }

        // mtgsig
        Map<String, String> mtgsig = SignatureUtils.takeMTGuardSignature(builder.build(), builder);
        // The signature is computed from a snapshot built after the URL and headers were applied,
        // so it covers them, and the builder is passed along as well; moving this step above the
        // header loop would sign without them.
        if (mtgsig != null && mtgsig.size() > 0) {
            String value = mtgsig.get("mtgsig");
            // A missing mtgsig entry is reported as a failure, but the other returned entries are
            // still added as headers.
            if (TextUtils.isEmpty(value)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.LONG_REQ, 0, 100);
            }
            for (Map.Entry<String, String> entry : mtgsig.entrySet()) {
                String key = entry.getKey();
                value = entry.getValue();
                builder.addHeaders(key, value);
            }
        } else {
            RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.LONG_REQ, 0, 100);
        }

        LogTracker.trace("NVCandyInterceptor", "common param.url = " + url, true);
        LogTracker.trace("NVCandyInterceptor", "common param.header = " + RiskCommonParamUtils.takeHeaders(headers, mtgsig), true);
        return builder;
    }


    /**
     * 是否是MTSI的风险需要处理的请求
     * 判断条件：
     * 1. http status code是418
     * 2. header中有sec-yoda-check, sec-yoda-check值为true
     * 3. content type为application/json
     *
     * @param response 请求返回的响应 Response
     * @return true表示可以处理MTSI风险，false表示不会处理
     */
    public boolean shouldHandleMtsiRisk(Response response) {
        // 响应码是418
        if (response != null && response.statusCode() == MtsiInfo.YODA_HTTP_CODE) {
            // Keys are matched exactly as "sec-yoda-check" and "Content-Type", and the check value
            // must equal "true". The content type only has to contain the JSON type, so
            // "application/json; charset=utf-8" passes.
            HashMap<String, String> headers = response.headers();
            if (headers == null) {
                return false;
            }

            // header没有sec-yoda-check
            if (!headers.containsKey("sec-yoda-check")) {
                return false;
            }

            // header的sec-yoda-check不为true
            String yodaCheck = headers.get("sec-yoda-check");
            if (TextUtils.isEmpty(yodaCheck) || !yodaCheck.equals("true")) {
                return false;
            }

            // 没有Content-Type
            if (!headers.containsKey("Content-Type")) {
                return false;
            }

            // Content-Type不是application/json
            String contentType = headers.get("Content-Type");
            if (TextUtils.isEmpty(contentType) || !contentType.contains(
                    DFPConfigs.getContentType(ContentType.application_json))) {
                return false;
            }

            // header中有sec-yoda-check, sec-yoda-check值为true的返回
            return true;
        }

        return false;
    }
}
