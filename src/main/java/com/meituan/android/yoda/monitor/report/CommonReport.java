/*
 * Builds monitoring reports for the verification flow and hands each one to
 * CatMonitorUtil.monitor. String constants name the metrics (server APIs, page launches, launch
 * statuses, verify callbacks, protected-module hits), and integer constants are the codes reported
 * under them. Each report method checks its inputs, packs the request code and any extra fields
 * into a Gson JsonObject, narrows the elapsed time to int and forwards the result. The class keeps
 * no state, so its methods may be called in any order.
 */
package com.meituan.android.yoda.monitor.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.android.yoda.bean.YodaResult;

import java.util.HashMap;
import java.util.Map;

public class CommonReport {
    public static final String YODA_CALLBACK_CODE = "yoda_callback_code";

    // 服务器接口监控
    public static final String YODA_PAGE_DATA = "yoda_pagedata";
    public static final String YODA_INFO = "yoda_info";
    public static final String YODA_VERIFY = "yoda_verify";

    // Yoda 页面监控
    public static final String YODA_WEB_PAGE_LAUNCH = "yoda_web_page_launch";
    public static final String YODA_FACE_VERIFY_LAUNCH = "yoda_face_verify_page_launch";
    public static final String YODA_FACE_GUIDE_LAUNCH = "yoda_face_guide_page_launch";
    public static final String YODA_VOICE_VERIFY_LAUNCH = "yoda_voice_verify_page_launch";
    public static final String YODA_VOICE_GUIDE_LAUNCH = "yoda_voice_guide_page_launch";

    public static final String YODA_KNB_PAGE_LAUNCH = "yoda_knb_page_launch";
    public static final String YODA_KNB_POP_LAUNCH = "yoda_knb_pop_launch";
    public static final String YODA_THIRD_PART_LAUNCH = "yoda_third_part_page_launch";

    // 验证接口回调监控
    public static final String YODA_VERIFY_CALLBACK = "yoda_verify_callback";

    public static final String YODA_MTSI_LAUNCH = "yoda_mtsi_launch";

    public static final String YODA_VERIFY_LAUNCH = "yoda_verify_launch";

    // 受限模块监控
    public static final String YODA_VERIFY_PROTECTED = "yoda_verify_protected";

    // item for error code
    public static final String ACTION = "action";
    public static final String ERROR_CODE = "errorCode";

    // item for requestCode
    public static final String REQUEST_CODE = "requestCode";

    // yoda page start
    public static final String YODA_PAGE_LAUNCH = "yoda_page_launch";

    // yoda page launch
    public static final int PAGE_LAUNCH_SUC = 700;
    public static final int PAGE_LAUNCH_FAIL = 701;
    public static final int PAGE_MID_LAUNCH_SUC = 702;

    /**
     * These private codes are used only by reportCallbackCode: 720 when the callback carries the
     * same request code that was issued, and 721 otherwise.
     */
    private static final int VERIFY_REQ_CODE_SAME = 720;
    private static final int VERIFY_REQ_CODE_DIFF = 721;

    // yoda verify callback
    public static final int VERIFY_CALLBACK_SUC = 710;
    public static final int VERIFY_CALLBACK_ERR = 711;
    public static final int VERIFY_CALLBACK_CANCEL = 712;

    public static final String YODA_PAGE_LAUNCH_STATUS = "yoda_page_launch_status";
    public static final String YODA_FACE_VERIFY_LAUNCH_STATUS = "yoda_face_verify_launch_status";
    public static final String YODA_FACE_GUIDE_LAUNCH_STATUS = "yoda_face_guide_launch_status";
    public static final String YODA_VOICE_VERIFY_LAUNCH_STATUS = "yoda_voice_verify_launch_status";
    public static final String YODA_VOICE_GUIDE_LAUNCH_STATUS = "yoda_voice_guide_launch_status";


    public static final String YODA_THIRD_PART_LAUNCH_STATUS = "yoda_third_part_page_launch_status";
    public static final String YODA_KNB_PAGE_LAUNCH_STATUS = "yoda_knb_page_launch_status";
    public static final String YODA_KNB_POP_LAUNCH_STATUS = "yoda_knb_pop_launch_status";
    public static final String YODA_WEB_PAGE_LAUNCH_STATUS = "yoda_web_page_launch_status";
    public static final String YODA_MTSI_LAUNCH_STATUS = "yoda_mtsi_launch_status";

    public static final int PAGE_LAUNCH_FAIL_SERVER = 703;
    public static final int PAGE_LAUNCH_FAIL_NET = 704;
    // for web
    public static final int PAGE_LAUNCH_FAIL_H5 = 705;
    // Native 本地逻辑导致失败的情况
    public static final int PAGE_LAUNCH_FAIL_CLIENT = 706;
    public static final int PAGE_LAUNCH_FAIL_CLIENT_CAMERA = 707;
    public static final int PAGE_LAUNCH_FAIL_CLIENT_PRIVACY = 708;

    public static final int REQ_SUC = 200;
    public static final int REQ_NET_ERROR = 10024;
    public static final int REQ_NO_RESPONSE = 10025;
    public static final int REQ_ERR_OTHER = 10026;


    /**
     * Maps the three known service names to their request metric names. Any other service name,
     * including null, leaves apiName null and nothing is reported; for example YODA_INFO
     * ("yoda_info") is reported as "yoda_request_info".
     */
    public static void reportNetApiRequest(String serviceName, int status,
                                           int errorType, int requestTime, int dataTrafficInBytes, YodaResult result, String requestCode) {

        String apiName = null;
        if (YODA_PAGE_DATA.equals(serviceName)) {
            apiName = "yoda_request_pagedata";
        } else if (YODA_INFO.equals(serviceName)) {
            apiName = "yoda_request_info";
        } else if (YODA_VERIFY.equals(serviceName)) {
            apiName = "yoda_request_verify";
        }

        if (TextUtils.isEmpty(apiName)) {
            return;
        }

        // The remaining arguments pass through unchanged, and this is the only method here that
        // uses the overload taking status, error type, traffic and the YodaResult.
        CatMonitorUtil.monitor(apiName, status, errorType, requestTime, dataTrafficInBytes, result, requestCode);
    }

    /**
     * Reports under the given metric with errCode exactly as given, zero or negative included,
     * unlike reportVerifyCallback. The long time is cast to int, which keeps only its low 32 bits,
     * so durations past Integer.MAX_VALUE wrap.
     */
    public static void reportLaunch(String monitor, int errCode, long time, String requestCode) {
        if (TextUtils.isEmpty(monitor)) return;
        JsonObject customInfo = new JsonObject();
        customInfo.addProperty(REQUEST_CODE, requestCode);
        CatMonitorUtil.monitor(monitor, errCode, (int) time, customInfo);
    }

    public static void reportVerifyCallback(String monitor, int errCode, long time, String requestCode) {
        // An empty metric name or a non-positive errCode drops the report, so only positive codes
        // such as 710 to 712 are sent.
        if (TextUtils.isEmpty(monitor) || errCode <= 0) return;
        JsonObject customInfo = new JsonObject();
        customInfo.addProperty(REQUEST_CODE, requestCode);
        CatMonitorUtil.monitor(monitor, errCode, (int) time, customInfo);
    }

    /**
     * Compares the issued and callback request codes, reports 720 on a match and 721 otherwise,
     * and records both codes. An empty or null requestCode always yields 721, even when
     * callbackRequestCode is empty too; for example "abc" against "abc" gives 720, and "abc"
     * against "abd" gives 721.
     */
    public static void reportCallbackCode(String monitor, long time, String requestCode, String callbackRequestCode) {
        int errCode;
        if (!TextUtils.isEmpty(requestCode) && requestCode.equals(callbackRequestCode)) {
            errCode = VERIFY_REQ_CODE_SAME;
        } else {
            errCode = VERIFY_REQ_CODE_DIFF;
        }

        if (TextUtils.isEmpty(monitor) || errCode <= 0) return;
        JsonObject customInfo = new JsonObject();
        customInfo.addProperty(REQUEST_CODE, requestCode);
        customInfo.addProperty("callback_requestCode", callbackRequestCode);
        CatMonitorUtil.monitor(monitor, errCode, (int) time, customInfo);
    }

    /**
     * Records a page launch with errCode fixed at 0, and type is sent as a field beside the
     * request code under the same metric.
     */
    public static void reportPageLaunch(String monitor, long time, int type, String requestCode) {
        if (TextUtils.isEmpty(monitor)) return;
        JsonObject customInfo = new JsonObject();
        customInfo.addProperty(REQUEST_CODE, requestCode);
        customInfo.addProperty("type", type);
        int errCode = 0;
        CatMonitorUtil.monitor(monitor, errCode, (int) time, customInfo);
    }

    public static void reportPageLaunch(String monitor, long time, int type, String requestCode, HashMap<String, String> customInfo) {
        if (TextUtils.isEmpty(monitor)) return;
        JsonObject object = new JsonObject();
        // 增加自定义
        if (customInfo != null && customInfo.size() > 0) {
            for (Map.Entry<String, String> entry : customInfo.entrySet()) {
                if (entry != null) {
                    object.addProperty(entry.getKey(), entry.getValue());
                }
            }
        }

        object.addProperty(REQUEST_CODE, requestCode);
        object.addProperty("type", type);
        int errCode = 0;
        CatMonitorUtil.monitor(monitor, errCode, (int) time, object);
    }

    /**
     * Works like the custom-field reportPageLaunch but carries a status code. A non-positive
     * errCode drops the report, so only positive codes, such as PAGE_LAUNCH_FAIL (701), reach the
     * monitor.
     */
    public static void reportPageLaunchStatus(String monitor, int errCode, long time, int type, String requestCode, HashMap<String, String> customInfo) {
        if (TextUtils.isEmpty(monitor) || errCode <= 0) return;
        JsonObject object = new JsonObject();
        // 增加自定义
        if (customInfo != null && customInfo.size() > 0) {
            for (Map.Entry<String, String> entry : customInfo.entrySet()) {
                if (entry != null) {
                    object.addProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        // These are added after the custom entries, so these two keys win over caller entries of
        // the same name.
        object.addProperty(REQUEST_CODE, requestCode);
        object.addProperty("type", type);
        CatMonitorUtil.monitor(monitor, errCode, (int) time, object);
    }

    /**
     * Records the previous and current request codes under YODA_VERIFY_PROTECTED. Null or empty
     * codes become "", so both fields are always present.
     */
    public static void reportVerifyProtected(String preRequestCode, String currentRequestCode) {
        JsonObject customInfo = new JsonObject();
        customInfo.addProperty("preRequestCode", TextUtils.isEmpty(preRequestCode) ? "" : preRequestCode);
        customInfo.addProperty(REQUEST_CODE, TextUtils.isEmpty(currentRequestCode) ? "" : currentRequestCode);
        // Code 0 and time 10 are fixed values passed with every report of this metric.
        CatMonitorUtil.monitor(YODA_VERIFY_PROTECTED, 0, 10, customInfo);
    }
}
