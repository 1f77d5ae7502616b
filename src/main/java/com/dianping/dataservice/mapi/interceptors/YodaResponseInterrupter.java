/*
 * Decides whether an MAPI response must be held back for Yoda verification, and if so drives that
 * verification. With the risk component switch on, the decision goes wholly to the risk library's
 * response interceptor. Otherwise a 452 response (only when Yoda is enabled both globally and on
 * the request) or a 418 response is parsed as JSON. A matching 406 code opens the Yoda confirm
 * flow, while any other code or a parse failure reports the original response as failed. Returning
 * true means the response was handled here; false leaves it to normal delivery.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.meituan.android.risk.mapi.interceptors.RiskMapiResponseInterceptor;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yoda验证的响应处理逻辑
 */
public class YodaResponseInterrupter implements MapiInterceptorManager.MapiResponseInterrupter {

    private final Context context;
    /**
     * Built once in the constructor; used only while the risk component switch is on.
     */
    private final MapiInterceptorManager.MapiResponseInterrupter riskYodaInterrupter;

    public YodaResponseInterrupter(Context context) {
        this.context = context;
        this.riskYodaInterrupter = new RiskMapiResponseInterceptor(context);
    }

    @Override
    public boolean shouldInterruptMapiResponse(MApiService mapiService, MApiRequest originalReq, RequestHandler originalHandler,
        MApiResponse originalResp) {
        //如果接入风控方案，则使用风控方案的Yoda方案
        if(MapiConfig.get().isRiskComponentEnabled()) {
            return riskYodaInterrupter.shouldInterruptMapiResponse(mapiService, originalReq, originalHandler, originalResp);
        } else if (originalResp.statusCode() == 452 && MapiConfig.get().isYodaEnable() && originalReq.enableYoda()) {
            try {
                // customData.requestCode is read before the code check; a missing customData
                // object throws JSONException and ends in onRequestFailed, while a missing
                // requestCode becomes an empty string.
                JSONObject jsonObject = new JSONObject(originalResp.message().data());
                String requestCode = jsonObject.getJSONObject("customData").optString("requestCode");
                // For 452 the flag is the top-level code field, e.g. a body with code 406 starts
                // verification and code 500 fails the request.
                if (jsonObject.getInt("code") == 406) {
                    YodaConfirm.interceptConfirm(context, requestCode, buildYodaCallback(mapiService, originalReq, originalHandler, originalResp));
                } else {
                    originalHandler.onRequestFailed(originalReq, originalResp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                originalHandler.onRequestFailed(originalReq, originalResp);
            }
            // True for every outcome of this case, including parse failures, because either the
            // handler has already been notified or the confirm flow now owns the request.
            return true;
        } else if (originalResp.statusCode() == 418) {
            try {
                JSONObject jsonObject = new JSONObject(originalResp.message().data());
                String requestCode = jsonObject.getJSONObject("customData").optString("requestCode");
                // For 418 the flag is yodaCode instead of code, and unlike 452 this case does not
                // check the Yoda switches.
                if (jsonObject.getInt("yodaCode") == 406) {
                    YodaConfirm.interceptConfirm(context, requestCode, buildYodaCallback(mapiService, originalReq, originalHandler, originalResp));
                } else {
                    originalHandler.onRequestFailed(originalReq, originalResp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                originalHandler.onRequestFailed(originalReq, originalResp);
            }
            return true;
        } else {
            return false;
        }
    }

    private YodaResponseListener buildYodaCallback(MApiService mapiService, MApiRequest originalReq, RequestHandler originalHandler, MApiResponse originalResp) {
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String data) {
                // On successful verification the original request is executed again with the same
                // handler, so the handler receives the retried request's outcome instead of the
                // intercepted response.
                mapiService.exec(originalReq, originalHandler);
            }

            @Override
            public void onCancel(String requestCode) {
                // Cancelling or failing verification reports the originally intercepted response
                // to the handler.
                originalHandler.onRequestFailed(originalReq, originalResp);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                originalHandler.onRequestFailed(originalReq, originalResp);
            }
        };
    }
}
