/*
 * Holds the Yoda verification data read from a risk-control response and decides whether
 * verification can be opened. Two paths fill it. The 452 path sets yodaCode from the "code" key
 * and requestCode from customData. parseMtsiInfo handles the newer body, keyed by "yodaCode" and
 * "yodaReady". In both cases the caller stores the HTTP status in httpCode.
 */
package com.meituan.android.risk.mapi.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class MtsiInfo {
    public static final String YODA_CODE_KEY_OLD = "code";

    public static final String YODA_CODE_KEY_NEW = "yodaCode";

    public static final String CUSTOM_CODE_KEY = "customData";

    public static final String REQUEST_CODE_KEY = "requestCode";

    //新版本是418，旧版本是452
    public static final int YODA_HTTP_CODE_OLD = 452;
    public static final int YODA_HTTP_CODE_NEW = 418;

    public static final int YODA_CODE_VALUE = 406;

    /**
     * -1 means no code was read, so neither isShouldOpenYoda check passes until a value is set.
     */
    public int yodaCode = -1;

    public String requestCode = null;

    public String yodaReady = null;

    public int httpCode;

    /**
     * Old-protocol check: it needs only the code value 406 and a non-empty request code, and
     * ignores yodaReady.
     */
    public boolean isShouldOpenYodaOld() {
        return yodaCode == YODA_CODE_VALUE && !TextUtils.isEmpty(requestCode);
    }

    /**
     * New-protocol check: it also requires yodaReady to be exactly "native".
     */
    public boolean isShouldOpenYodaNew() {
        return yodaCode == YODA_CODE_VALUE && "native".equals(yodaReady) && !TextUtils.isEmpty(requestCode);
    }

    /**
     * 返回响应里包含的 MTSI 信息
     *
     * @param data
     * @return null 不能提取或者没有提取到我们关心的 MTSI 信息
     */
    public static MtsiInfo parseMtsiInfo(String data) {

        // The do-while(false) lets each failed check break out to the single null return at the
        // end.
        do {
            if (TextUtils.isEmpty(data)) {
                break;
            }

            try {

                JSONObject jsonObject = new JSONObject(data);

                //yodaCode: code-value
                if (!jsonObject.has(YODA_CODE_KEY_NEW)) {
                    break;
                }
                int yodaCode = jsonObject.getInt(YODA_CODE_KEY_NEW);
                if (yodaCode != YODA_CODE_VALUE) {
                    break;
                }

                // With a null fallback, a missing yodaReady key yields null, which fails the
                // "native" test below.
                String yodaReady = jsonObject.optString("yodaReady", null);
                if(!"native".equals(yodaReady)){
                    break;
                }

                //reqeust Code
                if (!jsonObject.has(CUSTOM_CODE_KEY)) {
                    break;
                }
                JSONObject customData = jsonObject.getJSONObject(CUSTOM_CODE_KEY);
                if (customData == null) {
                    break;
                }
                if (!customData.has(REQUEST_CODE_KEY)) {
                    break;
                }
                // Only customData.requestCode is used; a top-level requestCode key, like the one
                // in the sample below, is ignored.
                String requestCode = customData.getString(REQUEST_CODE_KEY);
                if (TextUtils.isEmpty(requestCode)) {
                    break;
                }

                /*
                 * {"error":{"code":0,"msg":"请长按识别图中二维码啦"},"yodaCode":406,"requestCode":"0db89a19b00046cf8179e7fb3d7670a9",
                 * "yodaReady":"native", "customData":{"requestCode":"0db89a19b00046cf8179e7fb3d7670a9"}}
                 */
                MtsiInfo mtsiInfo = new MtsiInfo();
                // httpCode is left at 0 here; callers set it from the response status.
                mtsiInfo.yodaCode = yodaCode;
                mtsiInfo.requestCode = requestCode;
                mtsiInfo.yodaReady = yodaReady;

                return mtsiInfo;
            } catch (Exception e) {
                // 解析失败按无 MTSI 信息处理
            }
        } while (false);

        return null;
    }

}
