/*
 * Holds verification data parsed from a JSON response and decides whether a native verification
 * flow should open. parseMtsiInfo returns an instance only when every check passes and null
 * otherwise. isShouldOpenYoda re-checks the code, yodaReady and requestCode on the stored fields.
 */
package com.meituan.android.risk.mtretrofit.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 访问URL返回JSON关于易盾信息
 */
public class MtsiInfo {

    /**
     * 易盾code
     */
    public static final int YODA_CODE_VALUE = 406;

    /**
     * 易盾http code
     */
    public static final int YODA_HTTP_CODE = 418;

    public static final String YODA_CODE_KEY_NEW = "yodaCode";

    /**
     * 旧的易盾code字段名
     */
    public static final String YODA_CODE_KEY_OLD = "code";

    /**
     * 易盾自定义数据
     */
    public static final String CUSTOM_CODE_KEY = "customData";

    public static final String REQUEST_CODE_KEY = "requestCode";

    /**
     * 易盾码
     */
    public int yodaCode = -1;

    /**
     * 易盾请求码
     */
    public String requestCode = null;

    /**
     * 易盾跳转是必要参数
     */
    public String yodaReady = null;

    /**
     * http code
     */
    public int httpCode;

    /**
     * 判断是否开启易盾
     *
     * @return 是否开启易盾
     */
    public boolean isShouldOpenYoda() {
        // True only for yodaCode 406, yodaReady exactly "native" and a non-empty requestCode. A
        // fresh instance, with its default yodaCode of -1, returns false.
        return yodaCode == YODA_CODE_VALUE && "native".equals(yodaReady) && !TextUtils.isEmpty(requestCode);
    }

    /**
     * 解析易盾代码
     *
     * @param jsonString JSON 字符串
     * @return Mtsi信息
     */
    public static MtsiInfo parseMtsiInfo(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        MtsiInfo mtsiInfo;

        try {
            // Example: {"yodaCode":406,"yodaReady":"native","customData":{"requestCode":"r1"}}
            // yields code 406, requestCode r1 and yodaReady native. Any other yodaReady value
            // returns null.
            JSONObject result = new JSONObject(jsonString);

            // Only the yodaCode key is checked, so a body that carries just "code" yields null.
            if (!result.has(YODA_CODE_KEY_NEW)) {
                return null;
            }

            //检查易盾返回码
            int code = result.getInt(YODA_CODE_KEY_NEW);

            // 解析并核对易盾返回码
            if (code != YODA_CODE_VALUE) {
                return null;
            }

            String platform = result.optString("yodaReady", null);
            if (!"native".equals(platform)) {
                return null;
            }

            if (!result.has(CUSTOM_CODE_KEY)) {
                return null;
            }

            //取出易盾customer相关信息
            JSONObject customerObj = result.getJSONObject(CUSTOM_CODE_KEY);

            if (customerObj == null) {
                return null;
            }

            if (!customerObj.has(REQUEST_CODE_KEY)) {
                return null;
            }

            String requestId = customerObj.getString(REQUEST_CODE_KEY);

            if (TextUtils.isEmpty(requestId)) {
                // 请求码
                return null;
            }

            mtsiInfo = new MtsiInfo();
            mtsiInfo.yodaCode = code;
            mtsiInfo.requestCode = requestId;
            mtsiInfo.yodaReady = platform;
        } catch (Exception e) {
            return null;
        }
        return mtsiInfo;
    }
}
