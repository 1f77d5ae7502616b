/*
 * Names the risk monitoring events and forwards reports to RaptorMonitorUtil.monitor. Both report
 * methods drop calls with an empty command, cast the time argument to int and attach a JsonObject
 * of extras, which is either empty or holds the url. isReport is a sampling gate for callers that
 * want to report only a fraction of events.
 */
package com.meituan.android.risk.mapi.monitor.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Random;

public class RiskCommonReport {

    public static final String RISK_MT_ACCOUNT_FAIL = "risk_mt_account_fail";//统计美团账号获取服务失败
    public static final String RISK_DP_ACCOUNT_FAIL = "risk_dp_account_fail";//统计点评账号获取服务失败
    public static final String RISK_EP_ACCOUNT_FAIL = "risk_ep_account_fail";//统计钱包账号获取服务失败
    public static final String RISK_UUID_FAIL = "risk_uuid_fail";//统计UUID获取服务失败
    public static final String RISK_DPID_FAIL = "risk_dpid_fail";//统计取点评DPID失败
    public static final String RISK_SIG_CONSUME = "risk_sig_consume";//统计从sig库读签名哈希和随机数串的耗时
    public static final String RISK_SIG_FAIL = "risk_sig_fail";//统计从sig库读签名哈希和随机数串失败
    public static final String RISK_HTTP_ERROR_CODE = "risk_http_error_code";//HTTP请求的code不等于200
    public static final String RISK_RESPONSE_BAD = "risk_response_bad";//response的返回参数不ok
    public static final String RISK_PARSE_MTSI_FAIL = "risk_parse_mtsi_fail";//解析mtsi orderId失败
    public static final String RISK_INTERCEPT = "risk_intercept";//金融风控接口拦截，code =100，具体信息需要在log中分析
    public static final String RISK_INTERCEPT_H5_DUP = "risk_intercept_h5_dup";//金融风控接口拦截H5去重后的数据
    public static final String RISK_ADD_PARAM = "risk_intercept_sig";//统计金融风控在IntecerptManager中注入参数到sig库耗时
    public static final int MAPI = 900;

    public static void reportRiskCommonApi(String command, int code, long timeStart, int errorType) {
        if (TextUtils.isEmpty(command)) {
            return;
        }

        // The long is narrowed with a plain cast, so values outside the int range wrap instead of
        // clamping.
        int responseTime = (int) (timeStart);

        RaptorMonitorUtil.monitor(command, code, responseTime, new JsonObject(), errorType);
    }

    public static void reportRiskCommonApiWithUrl(String command, int code, long timeStart, String url, int errorType) {
        if (TextUtils.isEmpty(command)) {
            return;
        }

        int responseTime = (int) (timeStart);

        JsonObject jsonObject = new JsonObject();
        // The url key is added only when non-empty, so a call without a url still reports, with {}
        // as extras.
        if (!TextUtils.isEmpty(url)) {
            jsonObject.addProperty("url", url);
        }

        RaptorMonitorUtil.monitor(command, code, responseTime, jsonObject, errorType);
    }

    /**
     * Sampling check that is true with probability 1/rate, e.g. rate = 10 is true for about one call in
     * ten. rate must be positive, or nextInt throws.
     */
    public static boolean isReport(int rate) {
        // nextInt gives 0 to rate-1, and adding one shifts this to 1 to rate, so only the top draw
        // matches. With rate 1 every call returns true.
        int random = new Random().nextInt(rate);
        random += 1;
        return random == rate;

    }

}
