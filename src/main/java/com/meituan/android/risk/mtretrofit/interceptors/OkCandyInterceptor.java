/*
 * Adds risk-control query parameters, headers and a signature to outgoing OkHttp requests, and
 * reacts to 418 replies that ask for a Yoda check. intercept calls makeRiskRequest, which does one
 * of three things: sends the request through unchanged, keeps it as is when the URL already
 * carries csecversion, or rewrites it through addCommonParam. In the last two cases yodaReady
 * headers are then added. After the call, reportErrorCode reports selected status codes.
 * shouldHandleMtsiRisk then decides whether the body is read into memory, parsed as MtsiInfo and
 * handed back as a rebuilt response through getOriginalResponse.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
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
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Deprecated
public class OkCandyInterceptor implements Interceptor {
    /**
     * May be null; the Yoda check is launched only when it is not, while the user and parameter
     * helpers receive it as is.
     */
    private Context mContext;

    public OkCandyInterceptor(Context context) {
        mContext = context;
    }

    /**
     * Sends the rewritten request, or the original one when makeRiskRequest yields null. When a
     * 418 body is read, the caller gets a rebuilt response holding the same bytes, because the
     * original stream has been consumed.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        LogTracker.trace("OkCandyInterceptor", "start", true);
        // The first report is sent only when RiskCommonReport.isReport(100) permits it.
        if(RiskCommonReport.isReport(100)){
            RiskCommonReport.reportRiskCommonApi("risk_intercept",RiskCommonReport.SHORT_REQ,0,1);
        }
        Request originalRequest = chain.request();
        Request request = makeRiskRequest(chain);
        LogTracker.trace("OkCandyInterceptor", "end", true);
        if (request == null) {
            return chain.proceed(originalRequest);
        }
        Response response = chain.proceed(request);
        // Status reporting runs on every proceeded response before the body is inspected, so a
        // Yoda reply is counted as 1418 here as well as handled below.
        reportErrorCode(response, request.urlString());
        if (response != null && response.headers() != null) {
            if (shouldHandleMtsiRisk(response)) {
                com.squareup.okhttp.ResponseBody body = response.body();
                if (body == null) {
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.SHORT_REQ, 0, 100);
                    return response;
                }
                InputStream streamRes = body.byteStream();
                if (streamRes == null) {
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.SHORT_REQ, 0, 100);
                    return response;
                }
                // From here the body stream is consumed, so every later return must carry the
                // copied bytes rather than the original body.
                ByteArrayOutputStream baos = cloneInputStream(streamRes);
                // A copy failure is already logged inside cloneInputStream; the partly read body is
                // closed and the failure is passed to the caller.
                if (baos == null) {
                    body.close();
                    throw new IOException("failed to read 418 response body");
                }
                // If decoding throws, result stays empty and parseMtsiInfo receives the empty
                // string.
                String result = "";
                try {
                    result = new String(baos.toByteArray(), Charset.forName("UTF-8"));
                } catch (Exception e) {
                    LogTracker.trace("MtRetrofitInterceptor", "intercept exception = " + e.getMessage(), true);
                }
                MtsiInfo mtsi = MtsiInfo.parseMtsiInfo(result);
                if(mtsi != null) {
                    mtsi.httpCode = response.code();
                }
                // The Yoda check is started with no listener, so this interceptor never retries
                // the request; the 418 response is returned whether or not the check starts.
                if (mtsi != null && mtsi.isShouldOpenYoda()) {
                    if (mContext != null) {
                        YodaConfirm.interceptConfirm(mContext, mtsi.requestCode, null);
                    }
                } else{
                    // Reached both when parsing gives null and when the parsed info does not ask
                    // for Yoda.
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail",RiskCommonReport.SHORT_REQ,0,100);
                }
                return getOriginalResponse(response,baos.toByteArray());
            } else {
                com.squareup.okhttp.ResponseBody body = response.body();
                // On this path the body is only probed, not read, so the untouched response is
                // returned; a missing body on a 4xx or 5xx status is reported with the URL.
                if ((body == null || body.byteStream() == null) && response.code() >= 400) {
                    RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.SHORT_REQ, 0,
                            request.urlString(), 100);
                }
                return response;
            }

        } else {

            // Reached when proceed gave a null response or one with null headers; that response is
            // returned as is.
            RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad", RiskCommonReport.SHORT_REQ, 0, request.urlString(),
                    100);

            return response;
        }


    }

    /**
     * Maps a status to a report command: 431 to 1431, 302 to 1302, 418 to 1418 and 414 to 1414,
     * while 403 gets one of three codes chosen by its headers. Any other status leaves cmd at 0,
     * and nothing is reported.
     */
    private void reportErrorCode(Response response, String urlString) {
        if (response == null) {
            return;
        }
        int code = response.code();
        int cmd=0;
        switch (code) {
            case 431:
                cmd = 1431;
                break;
            case 302:
                cmd = 1302;
                break;
            case 418:
                cmd = 1418;
                break;
            case 403:
                if (response.headers() == null) {
                    cmd = 14031;
                } else {
                    // Example: a 403 carrying only X-Forbid-Reason fails the first test and
                    // reports 14030; a 403 with neither header, or with null headers, reports
                    // 14031.
                    if (response.headers().values("x-ufe-forbidden").size() > 0
                            || response.headers().values("X-UFE-Forbidden").size() > 0) {
                        cmd = 1403;
                    } else if (response.headers().values("x-forbid-reason").size() > 0
                            || response.headers().values("X-Forbid-Reason").size() > 0) {
                        cmd = 14030;
                    } else {
                        cmd = 14031;
                    }
                }
                break;
            case 414:
                cmd = 1414;
                break;
        }
        if (cmd != 0) {
            RiskCommonReport.reportRiskCommonApiWithUrl("risk_http_error_code",cmd,0,urlString,100);
        }

    }


    /**
     * Copies request headers into a map keyed by name. When a name repeats, the later value
     * overwrites the earlier one, so one value per name survives. Does nothing if the map, the
     * request or its headers are null.
     */
    private void initOriginalHeaders(Map<String, String> headers, Request request) {
        if (request != null && request.headers() != null && headers != null) {
            int len = request.headers().size();
            for (int i = 0; i < len; i++) {
                headers.put(request.headers().name(i), request.headers().value(i));
            }
        }
    }

    /**
     * Returns null only when there is no request; otherwise it returns either the untouched
     * request or a rebuilt one. The origin host is read from MKOriginHost, falling back to the
     * lowercase spelling, and isNeedAppendParam uses it with the URL to decide whether anything
     * changes.
     */
    private Request makeRiskRequest(Chain chain) {
        long startTime = System.currentTimeMillis();

        if (chain == null || chain.request() == null) {
            return null;
        }
        Request request = chain.request();
        String originHost = request.header("MKOriginHost");
        if (TextUtils.isEmpty(originHost)) {
            originHost = request.header("mkoriginhost");
        }
        if (!RiskCommonParamUtils.isNeedAppendParam(mContext, request.urlString(), originHost)) {
            return request;
        }
        Uri uri = Uri.parse(request.urlString());
        if (uri == null) {
            return request;
        }

        boolean isConSime=false;
        Set<String> querySet = uri.getQueryParameterNames();
        Request.Builder builder=null;
        // A URL that already has csecversion gets no new parameters or signature here, only the
        // yodaReady headers below.
        if (querySet != null && querySet.contains("csecversion")) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept_h5_dup",RiskCommonReport.SHORT_REQ,0,100);
            builder = request.newBuilder();
        } else {
            if(RiskCommonReport.isReport(100)){
                RiskCommonReport.reportRiskCommonApi("risk_intercept_sig",RiskCommonReport.SHORT_REQ,0,1);
            }
            // Marks that signing took place, so the time spent is reported only for this path.
            isConSime=true;
            builder = addCommonParam(request);
        }
        if (builder == null) {
            return request;
        }
        // Yoda headers are skipped when the URL already has a yodaReady query parameter. Removing
        // before adding leaves exactly one value for each header.
        if (querySet == null || !querySet.contains("yodaReady")) {
            if (YodaConfirm.isInterceptReady()) {
                builder.removeHeader("yodaReady");
                builder.addHeader("yodaReady", "native");
                builder.removeHeader("yodaVersion");
                builder.addHeader("yodaVersion", YodaConfirm.getVersion());
            }
        }
        if(isConSime&&RiskCommonReport.isReport(100)){
            RiskCommonReport.reportRiskCommonApi("risk_sig_consume",RiskCommonReport.SHORT_REQ,System.currentTimeMillis()-startTime,1);
        }
        return builder.build();
    }

    /**
     * Builds the rewritten request in three steps: a new URL from makeRiskUrl, risk headers
     * derived from the original headers, and signature headers. Returns null when the new URL
     * cannot be set on the builder, and makeRiskRequest then sends the request unchanged.
     */
    private Request.Builder addCommonParam(Request request) {
        Request.Builder builder = null;
        User user = PassportUtils.getPassportUser(mContext, RiskCommonReport.SHORT_REQ);
        User encryptUser = PassportUtils.getEPassportUser(mContext, RiskCommonReport.SHORT_REQ);
        String url = RiskCommonParamUtils.makeRiskUrl(mContext, request.urlString(), user, encryptUser);

        try {
            builder = request.newBuilder().url(url);
        } catch (Exception e) {
            builder = null;
        }

        if (builder == null) {
            return null;
        }
        HashMap<String, String> originalHeaderMap = new HashMap<>();
        initOriginalHeaders(originalHeaderMap, request);

        //header
        Map<String, String> riskHeader =
                RiskCommonParamUtils.makeRiskHeader(mContext, originalHeaderMap, user, encryptUser,RiskCommonReport.SHORT_REQ);
        // Each risk header replaces any existing header of that name instead of adding a second
        // value.
        if (riskHeader != null && riskHeader.size() > 0) {
            for (Map.Entry<String, String> entry : riskHeader.entrySet()) {
                builder.removeHeader(entry.getKey());
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        //signature
        Map<String, String> headerMap = SignatureUtils.takeMTGuardSignature(builder.build());
        // The signature is taken from builder.build(), so it is computed with the new URL and risk
        // headers in place. A map without mtgsig is reported as a failure, but its other entries
        // are still applied; a null or empty map adds nothing.
        if (headerMap != null && headerMap.size() > 0) {
            String sig = headerMap.get("mtgsig");
            if (TextUtils.isEmpty(sig)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.SHORT_REQ, 0, 100);
            }

            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.removeHeader(key);
                builder.addHeader(key, value);
            }
        } else {
            RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.SHORT_REQ, 0, 100);
        }
        LogTracker.trace("common param", "url = " + url, true);
        LogTracker.trace("common param", "header = " + RiskCommonParamUtils.takeHeaders(riskHeader, headerMap), true);
        return builder;
    }


    /**
     * 克隆response的inputstream, 用于判断是否是mtsi拦截, 避免消耗掉inputstream
     */
    private ByteArrayOutputStream cloneInputStream(InputStream streamRes) {
        // Reads in 1024-byte chunks until read returns -1. Any Throwable, including an
        // OutOfMemoryError on a large body, is logged and turns into null; the source stream is
        // not closed here.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = streamRes.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos;
        } catch (Throwable throwable) {
            MTGuardLog.setErrorLogan(throwable);
        }
        return null;
    }

    /**
     * Keeps the status and headers of the given response and swaps in a body with the same content
     * type holding data; a null array becomes a single zero byte. response.body() must be
     * non-null, since its content type is read.
     */
    private Response getOriginalResponse(Response response , byte[] data) {
        // 被拦截就重新构造一个response返回给调用方,这里是okhttp的response
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), data == null ? new byte[1] : data)).build();
    }




    /**
     * Returns true only for status MtsiInfo.YODA_HTTP_CODE with at least one sec-yoda-check header
     * equal to true, ignoring case. A sec-yoda-check with another value returns false at once,
     * whatever the header order. So does a Content-Type that does not contain the JSON type string
     * from DFPConfigs. A reply with sec-yoda-check TRUE and no Content-Type header gives true.
     */
    private boolean shouldHandleMtsiRisk(Response response){

        // 如果http状态码418的，并且content-type='application/json', 并且header包含sec-yoda-check: true
        // 认为要拉起mtsi框架
        if (response == null || response.code() != MtsiInfo.YODA_HTTP_CODE) {
            return false;
        }
        boolean secYodaCheckTrue = false;
        for (int i = 0; i < response.headers().size(); ++i) {
            if (!TextUtils.isEmpty(response.headers().name(i))) {
                if (response.headers().name(i).equalsIgnoreCase("sec-yoda-check")) {
                    if ("true".equalsIgnoreCase(response.headers().value(i))) {
                        secYodaCheckTrue = true;
                    } else {
                        return false;
                    }
                }
                // The Content-Type name is matched in any case, like sec-yoda-check.
                if (response.headers().value(i) != null && ("Content-Type".equalsIgnoreCase(response.headers().name(i)))
                        && !response.headers().value(i).contains(DFPConfigs.getContentType(ContentType.application_json))) {
                    return false;
                }
            }
        }
        return secYodaCheckTrue;
    }



}
