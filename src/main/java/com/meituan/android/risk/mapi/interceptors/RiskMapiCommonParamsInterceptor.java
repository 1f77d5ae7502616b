/*
 * Rewrites outgoing nvnetwork requests so eligible ones carry risk-control data before the chain
 * proceeds. intercept passes the chained request through makeRiskRequest, which decides
 * eligibility from the URL and an origin-host header. For an eligible request it either rebuilds
 * the URL and headers with login users and a signature via addCommonParam, or copies the request
 * as is when its query already has csecversion. In both cases a yodaReady/yodaVersion header pair
 * is added when Yoda is ready and the query lacks yodaReady. Sampled reports record interception
 * counts, signature failures and signing time.
 */
package com.meituan.android.risk.mapi.interceptors;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mapi.utils.PassportUtils;
import com.meituan.android.risk.mapi.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mapi.utils.SignatureUtils;
import com.meituan.android.yoda.YodaConfirm;

import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * 为请求添加风控参数：登录态、风控 header、mtgsig 签名，以及 yodaReady 信息
 */
public class RiskMapiCommonParamsInterceptor implements RxInterceptor {

    /**
     * Used for the eligibility check, for reading passport users and for building the risk URL and
     * headers.
     */
    private Context mContext;

    public RiskMapiCommonParamsInterceptor(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public Observable<Response> intercept(RxChain rxChain) {
        LogTracker.trace("intercept", "start", true);

        // The counter is reported only when isReport(100) allows it; the request is processed
        // either way.
        if (RiskCommonReport.isReport(100)) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept", RiskCommonReport.MAPI, 0, 1);
        }

        Request newRequest = makeRiskRequest(rxChain.request());
        LogTracker.trace("intercept", "end", true);

        return rxChain.proceed(newRequest);
    }

    private Request makeRiskRequest(Request request) {

        final long reportStart = System.currentTimeMillis();

        // A null request is returned unchanged, so proceed receives null.
        if (request == null) {
            return request;
        }

        /*
         * originHost 为是否需要加风控参数的判定条件
         * 当前逻辑：满足该 url 则加风控参数；不满足直接返回原链接
         */
        String originHost = "";

        //从请求 header 中取 "MKOriginHost"
        if (request.headers() != null && request.headers().containsKey("MKOriginHost")) {
            originHost = request.headers().get("MKOriginHost");
        }

        // This is checked after the mixed-case key, so when both spellings are present the
        // lowercase header's value wins.
        if (request.headers() != null && request.headers().containsKey("mkoriginhost")) {
            originHost = request.headers().get("mkoriginhost");
        }

        // Ineligible requests go out untouched, without the yodaReady header either.
        if (!RiskCommonParamUtils.isNeedAppendParam(mContext, request.url(), originHost)) {
            return request;
        }

        Request.Builder builder = null;
        boolean isReportConsumerTime = false;

        Uri uri = Uri.parse(request.url());
        if (null == uri) {
            return request;
        }

        // Query names are read once and reused for both the csecversion and yodaReady checks.
        Set<String> uriParamKeySet = uri.getQueryParameterNames();
        if (uriParamKeySet != null && uriParamKeySet.contains("csecversion")) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept_h5_dup", RiskCommonReport.MAPI, 0, 100);

            //H5 的已经加过一次风控参数了, 直接不处理
            builder = request.newBuilder();
        } else {
            if (RiskCommonReport.isReport(100)) {
                RiskCommonReport.reportRiskCommonApi("risk_intercept_sig", RiskCommonReport.MAPI, 0, 1);
            }

            //加风控参数
            builder = addCommonParam(request);
            isReportConsumerTime = true;
        }

        // addCommonParam returns null when the new URL cannot be set, and the original request is
        // then sent without any added headers.
        if (builder == null) {
            return request;
        }

        //查询串中没有 yodaReady 时通过 header 添加
        if (uriParamKeySet == null || !uriParamKeySet.contains("yodaReady")) {
            if (YodaConfirm.isInterceptReady()) {
                builder.addHeaders("yodaReady", "native");
                builder.addHeaders("yodaVersion", YodaConfirm.getVersion());
            }
        }

        if (isReportConsumerTime && RiskCommonReport.isReport(100)) {
            RiskCommonReport.reportRiskCommonApi("risk_sig_consume", RiskCommonReport.MAPI,
                    System.currentTimeMillis() - reportStart, 1);
        }

        return builder.build();
    }

    private Request.Builder addCommonParam(Request request) {
        final Context context = mContext;

        // Both users are fetched once and shared by the URL and header builders, so they see the
        // same login state.
        final User passportUser = PassportUtils.getPassportUser(context, RiskCommonReport.MAPI);
        final User ePassportUser = PassportUtils.getEPassportUser(context, RiskCommonReport.MAPI);

        String finalURL = RiskCommonParamUtils.makeRiskUrl(context, request.url(), passportUser, ePassportUser);
        Request.Builder builder = null;
        try {
            builder = request.newBuilder().url(finalURL);
        } catch (Exception e) {
            // url 无效时 builder 保持为 null
        }

        if (builder == null) {
            return null;
        }

        Map<String, String> headerMap = RiskCommonParamUtils.makeRiskHeader(context,
                request.headers(), passportUser, ePassportUser, RiskCommonReport.MAPI);
        if (headerMap != null && headerMap.size() > 0) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                builder.addHeaders(entry.getKey(), entry.getValue());
            }
        }

        // The signer receives a build that already has the new URL and risk headers, so those must
        // be added first; headers added after this point are not part of the request being signed.
        final Map<String, String> signatureHeaderMap = SignatureUtils.takeMTGuardSignature(builder.build());
        if (signatureHeaderMap != null && signatureHeaderMap.size() > 0) {
            // A map without a usable mtgsig still has its entries copied, but the failure is
            // reported.
            if (TextUtils.isEmpty(signatureHeaderMap.get("mtgsig"))) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.MAPI, 0, 100);
            }
            for (Map.Entry<String, String> entry : signatureHeaderMap.entrySet()) {
                builder.addHeaders(entry.getKey(), entry.getValue());
            }
        } else {
            RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.MAPI, 0, 100);

        }

        // Logs the final URL and the combined risk and signature headers.
        LogTracker.trace("common param", "url = " + finalURL, true);
        LogTracker.trace("common param", "header = "
                + RiskCommonParamUtils.takeHeaders(headerMap, signatureHeaderMap), true);

        return builder;
    }

}
