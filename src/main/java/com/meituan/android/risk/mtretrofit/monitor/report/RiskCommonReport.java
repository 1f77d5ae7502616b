/*
 * Holds the event names and request-type codes used for risk monitoring, and turns a report
 * request into a RaptorMonitorUtil.monitor call with a JSON info payload. Both report methods drop
 * an event whose biz is null or empty and narrow requireType from long to int before sending.
 * isReport gives callers a 1-in-rate sampling decision.
 */
package com.meituan.android.risk.mtretrofit.monitor.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Random;

public class RiskCommonReport {
    public static final int LONG_REQ = 901;
    public static final int SHORT_REQ = 902;
    public static final String RISK_DP_ACCOUNT_FAIL = "risk_dp_account_fail";
    public static final String RISK_EP_ACCOUNT_FAIL = "risk_ep_account_fail";
    public static final String RISK_MT_ACCOUNT_FAIL = "risk_mt_account_fail";
    public static final String RISK_UUID_FAIL = "risk_uuid_fail"; // uuid获取异常
    public static final String RISK_DPID_FAIL = "risk_dpid_fail"; // dpid获取异常
    public static final String RISK_SIG_FAIL = "risk_sig_fail"; // 生成签名异常
    public static final String RISK_ADD_PARAM = "risk_intercept_sig";
    public static final String RISK_HTTP_ERROR_CODE = "risk_http_error_code"; // http返回异常code
    public static final String RISK_SIG_CONSUME = "risk_sig_consume"; // 签名耗时
    public static final String RISK_RESEND_FAIL = "risk_resend_fail";
    public static final String RISK_RESEND_COUNT = "risk_resend_count";
    public static final String RISK_INTERCEPT = "risk_intercept";
    public static final String RISK_INTERCEPT_H5_DUP = "risk_intercept_h5_dup";
    public static final String RISK_RESPONSE_BAD = "risk_response_bad";
    public static final String RISK_PARSE_MTSI_FAIL = "risk_parse_mtsi_fail";


    /**
     * 上报常规监控信息
     *
     * @param biz 业务自定义
     */
    public static void reportRiskCommonApi(String biz, int status, long requireType, int samp) {
        if (TextUtils.isEmpty(biz)) {
            return;
        }
        // An empty JsonObject is sent rather than null, so the info string is "{}". The int cast
        // keeps only the low 32 bits, so a requireType outside int range wraps.
        RaptorMonitorUtil.monitor(biz, status, (int) requireType, new JsonObject(), samp);
    }

    /**
     * 上报监控信息(自定义url参数)
     *
     * @param biz 业务自定义
     * @param url 产生异常的url
     */
    public static void reportRiskCommonApiWithUrl(String biz, int status, long requireType, String url, int samp) {
        if (TextUtils.isEmpty(biz)) {
            return;
        }
        final JsonObject jsonObject = new JsonObject();
        // Without a url the payload is still sent, as an empty object.
        if (!TextUtils.isEmpty(url)) {
            jsonObject.addProperty("url", url);
        }
        RaptorMonitorUtil.monitor(biz, status, (int) requireType, jsonObject, samp);
    }


    /**
     * True with probability 1/rate, because nextInt(rate)+1 is uniform over 1..rate: rate 100
     * gives 1%. rate must be positive or nextInt throws IllegalArgumentException.
     */
    public static boolean isReport(int rate){
        // A new Random is created on every call, so there is no shared generator state between
        // callers.
        Random random = new Random();
        int n = random.nextInt(rate)+1;
        // For example, with rate 1, nextInt(1) is always 0 and n is 1, so every call reports; with
        // rate 100, only a draw of 99 gives n equal to 100.
        return n == rate;
    }

}
