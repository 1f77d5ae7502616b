/*
 * Inspects mapi responses for Yoda verification demands; when it finds one it starts verification
 * and replays the original request afterward. shouldInterruptMapiResponse reports bad or notable
 * status codes. parseMtsiInfo then builds an MtsiInfo, either from the 452 body format or, for
 * other statuses, from a body flagged by the sec-yoda-check header. For 452 and 418 the response
 * is consumed: verification starts with a listener from buildYodaCallback, which is stored in
 * hashMap by request code; otherwise the original handler is failed. On success the listener
 * re-executes the request on the main thread after a delay. On cancel or error it fails the
 * original handler. Each callback removes its map entry.
 */
package com.meituan.android.risk.mapi.interceptors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.interceptors.MapiInterceptorManager;
import com.dianping.dataservice.mapi.utils.YodaConfig;
import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.risk.mapi.bean.MtsiInfo;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理需要 Yoda 验证的 mapi 响应
 */
public class RiskMapiResponseInterceptor implements MapiInterceptorManager.MapiResponseInterrupter {
    //重试时间
    private final int retryDelay = 1000;

    private final Context context;

    /**
     * Holds each pending listener by request code from the start of verification until its
     * success, cancel or error callback removes it.
     */
    private HashMap<String, YodaResponseListener> hashMap;

    private Handler handler;

    public RiskMapiResponseInterceptor(Context context) {
        this.context = context;
        hashMap = new HashMap<String, YodaResponseListener>();
        // Bound to the main looper, so delayed retries run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        // Initializes the Yoda config at construction, before any response reaches isYodaEnable.
        YodaConfig.instance().init();
    }

    /**
     * 拦截后，直接返回 true
     *
     * @param service
     * @param request
     * @param originalHandler
     * @param response
     * @return true 不再继续将结果返回给用户自定的 handler，进行后续的处理；否则正常执行
     */
    @Override
    public boolean shouldInterruptMapiResponse(MApiService service, final MApiRequest request,
                                               final RequestHandler originalHandler, final MApiResponse response) {

        if (response == null) {
            RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad",
                    RiskCommonReport.MAPI, 0, request != null ? request.url() : "", 100);

            // Without a response nothing can be parsed, so the response goes to the normal
            // handler.
            return false;
        }

        // This only reports; processing continues to parsing either way.
        if (response.headers() == null || response.statusCode() >= 400 && response.result() == null) {
            RiskCommonReport.reportRiskCommonApiWithUrl("risk_response_bad",
                    RiskCommonReport.MAPI, 0, request != null ? request.url() : "", 100);
        }

        reportErrorCode(response, request != null ? request.url() : "");

        // A null result comes only from the non-452 path, when the body passes the header checks
        // but MtsiInfo.parseMtsiInfo rejects it.
        MtsiInfo mtsiInfo = parseMtsiInfo(response);
        if (mtsiInfo == null) {
            RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail", RiskCommonReport.MAPI, 0, 100);
            return false;
        }

        // For 452 the response is always consumed. When Yoda is disabled for the config or the
        // request, originalHandler receives the response as a failure.
        if (mtsiInfo.httpCode == MtsiInfo.YODA_HTTP_CODE_OLD) {
            if (YodaConfig.instance().isYodaEnable() && request.enableYoda()) {
                if (mtsiInfo.isShouldOpenYodaOld()) {
                    YodaResponseListener callBack = buildYodaCallback(service, request, originalHandler, response);
                    YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, callBack);
                    // The map keeps the listener reachable while verification is open.
                    hashMap.put(mtsiInfo.requestCode, callBack);
                } else {
                    RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail",
                            RiskCommonReport.MAPI, 0, 100);
                    originalHandler.onRequestFailed(request, response);
                }
            } else {
                originalHandler.onRequestFailed(request, response);
            }
            return true;

        } else if (mtsiInfo.httpCode == MtsiInfo.YODA_HTTP_CODE_NEW) {
            // For 418 no config or per-request switch is checked; only the MtsiInfo fields decide.
            if (mtsiInfo.isShouldOpenYodaNew()) {
                YodaResponseListener callBack = buildYodaCallback(service, request, originalHandler, response);

                YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, callBack);
                hashMap.put(mtsiInfo.requestCode, callBack);
            } else {
                RiskCommonReport.reportRiskCommonApi("risk_parse_mtsi_fail",
                        RiskCommonReport.MAPI, 0, 100);
                originalHandler.onRequestFailed(request, response);
            }
            return true;
        }

        // Any other status continues normally. Example: status 200 without sec-yoda-check yields
        // an MtsiInfo with httpCode 200 and ends here.
        return false;
    }

    /**
     * Only statuses 302, 403, 414, 418 and 431 are reported, with the status passed where other
     * calls pass RiskCommonReport.MAPI.
     */
    private void reportErrorCode(MApiResponse response, String url) {

        if (response != null) {
            switch (response.statusCode()) {
                case 302:
                case 403:
                case 414:
                case 418:
                case 431:
                    RiskCommonReport.reportRiskCommonApiWithUrl("risk_http_error_code",
                            response.statusCode(), 0, url, 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-452 statuses go through header checks, and the body is parsed only when sec-yoda-check
     * is "true" and any Content-Type contains the JSON type. Failing a check returns an MtsiInfo
     * with just httpCode, so the caller returns false.
     */
    private MtsiInfo parseMtsiInfo(MApiResponse response) {
        MtsiInfo mtsiInfo = new MtsiInfo();
        mtsiInfo.httpCode = response.statusCode();

        if (mtsiInfo.httpCode == MtsiInfo.YODA_HTTP_CODE_OLD) {
            try {
                // If parsing fails after requestCode is read, yodaCode stays -1 and
                // isShouldOpenYodaOld fails.
                JSONObject jsonObject = new JSONObject(response.message().data());
                mtsiInfo.requestCode = jsonObject.getJSONObject(MtsiInfo.CUSTOM_CODE_KEY)
                        .optString(MtsiInfo.REQUEST_CODE_KEY);
                mtsiInfo.yodaCode = jsonObject.getInt(MtsiInfo.YODA_CODE_KEY_OLD);
            } catch (JSONException e) {
                // 解析失败时返回已解析出的部分
            }
        } else {
            try {
                String yodaCheckHeader = "";
                String contentTypeHeader = null;
                List<NameValuePair> headers = response.headers();
                if (headers != null && headers.size() > 0) {
                    for (NameValuePair header : headers) {
                        if (header == null) {
                            continue;
                        }
                        if (header.getName().equalsIgnoreCase("sec-yoda-check")) {
                            yodaCheckHeader = header.getValue();
                        }
                        if (header.getName().equalsIgnoreCase("Content-Type")) {
                            contentTypeHeader = header.getValue();
                        }
                    }

                }
                // A missing header leaves the empty default, which fails this test.
                if (!yodaCheckHeader.equalsIgnoreCase("true")) {//不是 Yoda 校验的响应
                    return mtsiInfo;
                }
                // A missing Content-Type does not block parsing; only a present one that lacks the
                // JSON type does.
                if (!TextUtils.isEmpty(contentTypeHeader) && !contentTypeHeader.contains(((DFPConfigs.getContentType(ContentType.application_json))))) {
                    return mtsiInfo;
                }
                mtsiInfo = MtsiInfo.parseMtsiInfo(response.message().data());
                if (mtsiInfo != null) {
                    // MtsiInfo.parseMtsiInfo does not set the status, so it is copied here for the
                    // 418 check.
                    mtsiInfo.httpCode = response.statusCode();
                }
            } catch (Exception e) {
                // 解析失败时返回当前结果
            }
        }
        return mtsiInfo;
    }

    /**
     * The listener captures the original service, request, handler and response, so it can replay
     * or fail that exact call.
     */
    private YodaResponseListener buildYodaCallback(final MApiService mapiService, final MApiRequest originalReq, final RequestHandler originalHandler,
                                                   final MApiResponse originalResp) {
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(final String requestCode, String response) {

                if (handler != null) {
                    // The retry re-executes the unchanged original request with its original
                    // handler after retryDelay, 1000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mapiService != null) {
                                mapiService.exec(originalReq, originalHandler);
                            }
                        }
                    }, retryDelay);
                }
                if (hashMap != null) {
                    // Removing the entry drops the stored listener once verification ends.
                    hashMap.remove(requestCode);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                if (originalHandler != null) {
                    // Cancel reports the original 452 or 418 response to the caller as a failure.
                    originalHandler.onRequestFailed(originalReq, originalResp);
                }
                if (hashMap != null) {
                    hashMap.remove(requestCode);
                }
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                if (originalHandler != null) {
                    // Errors are handled the same way as cancel.
                    originalHandler.onRequestFailed(originalReq, originalResp);
                }
                if (hashMap != null) {
                    hashMap.remove(requestCode);
                }
            }
        };
    }

}
