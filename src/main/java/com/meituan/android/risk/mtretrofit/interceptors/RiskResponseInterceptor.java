/*
 * Watches Retrofit responses for error replies that ask for a Yoda check, and takes over delivery
 * of those responses to the caller's Callback. intercept uses shouldHandleMtsiRisk to pick such
 * replies, copies the error body into memory and parses it as MtsiInfo. It then either delivers a
 * rebuilt response at once or starts the Yoda check with a listener from buildYodaCallback. That
 * listener later re-enqueues the call on the main thread after retryDelay, or delivers the held
 * 418 response. listenerHashMap holds each pending listener by request code until one of its
 * callbacks runs.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.ResponseInterceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class RiskResponseInterceptor implements ResponseInterceptor {
    private Context mContext;
    /**
     * Delay in milliseconds before the call is sent again after a Yoda result.
     */
    private final int retryDelay=1000;
    /**
     * Pending Yoda listeners keyed by MtsiInfo.requestCode; a second check with the same code
     * replaces the earlier entry, and each listener removes its own entry.
     */
    private HashMap<String, YodaResponseListener> listenerHashMap;
    /**
     * Bound to the main looper, so every retry runnable runs on the main thread.
     */
    private Handler handler;

    public RiskResponseInterceptor(Context context) {
        mContext = context;
        listenerHashMap = new HashMap<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returning true means this interceptor has delivered, or will deliver, the outcome through
     * callback; false leaves the response to the normal path. Once the error body has been read,
     * every branch returns true, because nothing else can read that body any more.
     */
    @Override
    public boolean intercept(Call call, Response response, Callback callback) {
        if (shouldHandleMtsiRisk(response)) {
            ResponseBody body = response.errorBody();
            // A body of unknown length, reported as a negative number, is left to the normal path,
            // as is an empty one.
            if (body == null || body.contentLength() <= 0) {
                return false;
            }
            InputStream streamRes = body.source();
            if (streamRes == null) {
                return false;
            }
            ByteArrayOutputStream baos = cloneInputStream(streamRes);
            // The body has been partly read, so the failure is passed to the caller.
            if (baos == null) {
                callback.onFailure(call, new IOException("failed to read 418 response body"));
                return true;
            }
            String result = "";
            try {
                result = new String(baos.toByteArray(), Charset.forName("UTF-8"));
            } catch (Exception e) {
                LogTracker.trace("MtRetrofitInterceptor", "intercept exception = " + e.getMessage(), true);
            }
            MtsiInfo mtsi = MtsiInfo.parseMtsiInfo(result);
            if (mtsi != null) {
                mtsi.httpCode = response.code();
            }
            // One in-memory copy backs the rebuilt response, since exactly one of the branches
            // below uses it.
            InputStream isClone = new ByteArrayInputStream(baos.toByteArray());
            if (mtsi != null && mtsi.isShouldOpenYoda()) {
                if (mContext != null) {
                    // The listener keeps the rebuilt 418 response to hand back on cancel or error;
                    // nothing is delivered now, and the outcome comes later through the listener.
                    YodaResponseListener yodaListener = buildYodaCallback(call, getOriginalResponse(response, isClone), callback);
                            YodaConfirm.interceptConfirm(mContext, mtsi.requestCode, yodaListener);
                    listenerHashMap.put(mtsi.requestCode, yodaListener);

                    return true;
                }
                // Without a context the rebuilt response is delivered here, because the original
                // body has been consumed.
                callback.onResponse(call, getOriginalResponse(response, isClone));
                return true;
            }
            // Parse failures, and infos that do not ask for Yoda, get the rebuilt response
            // straight away.
            callback.onResponse(call, getOriginalResponse(response, isClone));
            return true;

        }
        return false;
    }

    /**
     * Tags a response as long or short for reporting: long when any header is named
     * M-SHARK-DURATION, in any case.
     */
    private boolean isLongReq(Response response){
        if(response==null||response.headers()==null){
            return false;
        }

        List<Header> headers=response.headers();
        for(Header header:headers){
            if(header==null){
                continue;
            }

            if("M-SHARK-DURATION".equalsIgnoreCase(header.getName())){
                return true;
            }
        }
        return false;
    }


    /**
     * 克隆response的inputstream, 用于判断是否是mtsi拦截, 避免消耗掉inputstream
     */
    @Nullable
    private ByteArrayOutputStream cloneInputStream(InputStream streamRes) {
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
     * Wraps the copied bytes as a Retrofit error response. The anonymous RawResponse forwards url,
     * code, reason and headers from the original response with a null body, and the error body is
     * rebuilt around stream through its own builder.
     */
    private Response getOriginalResponse(Response response, InputStream stream) {
        RawResponse raw = new RawResponse() {
            @Override
            public String url() {
                return response.url();
            }

            @Override
            public int code() {
                return response.code();
            }

            @Override
            public String reason() {
                return response.message();
            }

            @Nullable
            @Override
            public List<Header> headers() {
                return response.headers();
            }

            @Override
            @Nullable
            public ResponseBody body() {
                return null;
            }
        };
        return Response.error(response.errorBody().newBuilder().soure(stream).build(), raw);
    }


    /**
     * Applies the same rule as OkCandyInterceptor: true only for status YODA_HTTP_CODE with a
     * sec-yoda-check of true and no conflicting Content-Type. A sec-yoda-check of any other value,
     * or a Content-Type lacking the JSON type string, returns false at once. Null entries and
     * unnamed headers are skipped.
     */
    public boolean shouldHandleMtsiRisk(Response response) {

        // 如果http状态码418的，并且content-type='application/json', 并且header包含sec-yoda-check: true
        // 认为要拉起mtsi框架
        if (response == null || response.code() != MtsiInfo.YODA_HTTP_CODE) {
            return false;
        }
        boolean secYodaCheckTrue = false;
        for (Header header : response.headers()) {
            if (header == null || TextUtils.isEmpty(header.getName())) {
                continue;
            }
            if (header.getName().equalsIgnoreCase("sec-yoda-check")) {
                if ("true".equalsIgnoreCase(header.getValue())) {
                    secYodaCheckTrue = true;
                } else {
                    return false;
                }
            }
            if (header.getValue() != null && ("Content-Type".equalsIgnoreCase(header.getName()))
                    && !header.getValue().contains(DFPConfigs.getContentType(ContentType.application_json))) {
                return false;
            }
        }
        return secYodaCheckTrue;

    }

    /**
     * Each of the three callbacks removes the listener from listenerHashMap; on success this
     * happens right away, before the delayed retry runs.
     */
    private YodaResponseListener buildYodaCallback(final Call call, final Response response, final Callback callback){
        return  new YodaResponseListener(){
            @Override
            public void onYodaResponse(String requestCode, String result) {
                if (handler != null) {
                    // After retryDelay the resend is reported, tagged long or short by isLongReq,
                    // and the same call object is enqueued again. A result goes to callback with
                    // the original call, while a failure is passed on with call1. If enqueue
                    // throws, the held 418 response is delivered instead.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RiskCommonReport.reportRiskCommonApi("risk_resend_count", isLongReq(response) ? RiskCommonReport.LONG_REQ : RiskCommonReport.SHORT_REQ, 0, 100);
                                call.enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call1, Response response) {
                                        LogTracker.trace("RiskResponseInterceptor", "buildYodaCallback retry execute ", true);
                                        if (callback != null) {
                                            callback.onResponse(call, response);
                                        }
                                        // A retried response with status 400 or above is still
                                        // delivered first, then reported with its status and the
                                        // request URL.
                                        if (response != null && response.code() >= 400) {
                                            RiskCommonReport.reportRiskCommonApiWithUrl("risk_resend_fail",response.code(), 0, call != null && call.request() != null ? call
                                                            .request().url() : "",
                                                    100);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call1, Throwable e) {
                                        if (callback != null) {
                                            callback.onFailure(call1, e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                LogTracker.trace("RiskResponseInterceptor", "" + e.getMessage(), true);
                                if (callback != null) {
                                    callback.onResponse(call, response);
                                }
                            }
                        }
                    }, retryDelay);

                }
                if (listenerHashMap != null) {
                    listenerHashMap.remove(requestCode);
                }

            }

            // A cancelled check, like a failed one in onError below, hands the held 418 response
            // to callback as a normal response, not as a failure.
            @Override
            public void onCancel(String requestCode) {
                if (callback != null) {
                    LogTracker.trace("RiskResponseInterceptor", "buildYodaCallback onCancel ", true);
                    callback.onResponse(call, response);
                }
                if (listenerHashMap != null) {
                    listenerHashMap.remove(requestCode);
                }
            }

            @Override
            public  void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error){
                if (callback != null) {
                    LogTracker.trace("RiskResponseInterceptor", "buildYodaCallback onError ", true);
                    callback.onResponse(call, response);
                }
                if (listenerHashMap != null) {
                    listenerHashMap.remove(requestCode);
                }
            }
        };
    }
}
