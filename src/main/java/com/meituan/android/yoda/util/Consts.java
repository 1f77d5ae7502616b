/*
 * Holds the shared string keys, base addresses, path fragments and integer codes that the rest of
 * the verification code reads, grouped into environment hosts, keys exchanged with H5 pages,
 * result and error codes, and small numeric ranges for color levels and embed modes. The class
 * declares only static final fields with constant initializers, so it keeps no state and needs no
 * call order. The Java compiler copies each such constant into every class that reads it, so
 * changing a value here requires recompiling its users.
 */
package com.meituan.android.yoda.util;

/*
 * 常量统一定义
 * 1.取值范围：public
 * 2.作用范围：yoda
 */
public final class Consts {
    /**
     * A bare directory name with no path separators, so a caller must join it onto a parent
     * directory itself.
     */
    public static final String YODA_STORAGE_DIR  = "yodaVerify";
    /**
     * Each base address ends with a slash, so appending a relative path such as BASE_H5_PATH
     * yields exactly one separator between host and path.
     */
    public static final String BASE_URL_TEST   = "https://verify.inf.test.vendor.example/";//测试环境base地址
    public static final String BASE_URL_DEV    =  "https://verify.inf.dev.vendor.example/";//开发环境base地址
    public static final String BASE_URL_ST     = "https://verify.inf.st.vendor.example/";
    public static final String BASE_URL_ONLINE = "https://verify.vendor.example/";//生产环境的Base地址

    /**
     * A relative path with no leading slash that ends in a question mark, so query parameters can
     * follow directly after it is appended to a base address.
     */
    public static final String BASE_H5_PATH = "v2/app/general_page?";   //通用h5请求地址
    /**
     * Equals Integer.MIN_VALUE + 1, so it cannot collide with INVALID_INT (-1) or with the result
     * codes 0 to 3.
     */
    public static final int ERROR = -2147483647;

    public static final String KNB_URL                   = "yoda://www.vendor.example/knbview";//knb url
    /**
     * These are map keys. Lookups match the exact, case-sensitive string, so renaming one breaks
     * any counterpart that still uses the old spelling.
     */
    public static final String H5_CALL_KEY_FACE_MASK_MODE       = "faceCollectShadeMode";
    public static final String H5_CALL_KEY_FACE_IMAGE_UPLOAD_RETRY       = "faceAuthAlwaysTryAgain";
    public static final String H5_CALL_KEY_FACE_RESULT_SPEECH = "faceVoiceBroadcastMode";
    public static final String H5_CALL_KEY_BUSINESS_VERIFY_TIME_OUT = "faceAuthTimeOutPeriod";//人脸认证超时时间
    public static final String THEME_VALUE_H5 = "meituan"; //主题类别
    public static final String YODA_COMMON_THEME_COLOR = "yodaCommonThemeColor"; //颜色
    public static final String YODA_BUTTON_TEXT_COLOR = "yodaButtonTextColor";

    public static final String KEY_ACCESSIBILITY_ENABLE = "accessibility_enabled";//无障碍开关
    public static final String KEY_DISPLAY_FIRST_TYPE = "first_type"; //首屏显示 verify type

    public static final String H5_ACTION_GET_SIGNATURE = "addRequestSignature";
    public static final String H5_ACTION_GET_FINGERPRINT = "getFingerprint";

    /**
     * H5_KEY_ACTION holds the same string as KEY_ACTION, so either constant addresses the same map
     * entry.
     */
    public static final String H5_KEY_ACTION = "action";
    public static final String H5_KEY_DATA = "data";
    public static final String H5_ACTION_CLOSE = "YodaJsAction";
    public static final String H5_ACTION_UPDATE_TITLE = "YodaJsUpdateTitleAction";
    public static final String H5_ACTION_REGIONAL_CHOICE = "regionalChoice"; //本地化手机号获取action


    /**
     * KEY_VERIFY_REQUEST_CODE ("requestCode") is a different string from KEY_REQUEST_CODE
     * ("request_code"), so the two name separate entries and cannot be swapped.
     */
    public static final String KEY_VERIFY_REQUEST_CODE = "requestCode";
    public static final String KEY_VERIFY_RESPONSE_CODE = "responseCode";
    public static final String KEY_VERIFY_RESULT_CODE = "code";
    public static final String KEY_VERIFY_RESULT_MESSAGE = "message";
    public static final String KEY_VERIFY_STATUS_SUCCESS = "success";
    public static final String KEY_VERIFY_STATUS_CANCEL = "cancel";
    public static final String KEY_VERIFY_GROUP_LIST_INDEX = "listIndex";
    public static final String KEY_VERIFY_NEXT_TYPE = "next";
    public static final String KEY_VERIFY_ERROR_CODE = "errorCode";
    /**
     * The four result values 0, 1, 2 and 3 are all distinct, so a switch on them can give each
     * outcome its own branch.
     */
    public static final int VALUE_VERIFY_RESULT_SUCCESS = 0;//Yoda ok
    public static final int VALUE_VERIFY_RESULT_CANCEL = 1;//Yoda cancel
    public static final int VALUE_VERIFY_RESULT_ERROR = 2;//Yoda error
    public static final int VALUE_VERIFY_RESULT_TERMINAL = 3;//Yoda terminal

    public static final String SMS_HELP_PAGE = "http://verify.vendor.example/sms/smsHelp.html";//短信帮助
    public static final String FACE_FAQ_PAGE = "http://verify.vendor.example/faceHelp";//人脸核身的常见问题页
    public static final String FACE_USER_PROTOCOL_PAGE = "http://verify.vendor.example/faceProtocol";//人脸核身的用户协议页面
    public static final String COUNTRY_CODE_PAGE = "http://verify.vendor.example/sms/regionalChoice.html";//静态页，用户选择手机号的国家前缀

    /**
     * The prefix ends with a slash and the suffix supplies the extension, so a full address is
     * prefix + name + suffix. For the name "abc", that gives the prefix followed by "abc.png".
     */
    public static final String S3_BANK_LOGO_URL_PREFIX = "http://s3plus.vendor-cdn.example/v1/mss_BUCKET_ID/yoda-resources/";
    public static final String S3_BANK_LOGO_FILE_SUFFIX = ".png";

    public static final String YODA_OPEN_FILE_COUNT = "open_file_count";
    public static final String YODA_OPEN_FILE_CONTENT = "open_file_content";

    /**
     * Marks an unset int. Because the marker is -1, it only works for fields whose real values are
     * never -1.
     */
    public static final int INVALID_INT = -1;

    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTION = "action";
    public static final String KEY_PROMPT = "prompt"; //提示信息的key值
    public static final String KEY_MESSAGE = "type";
    public static final String KEY_WEBVIEW_URL = "wenview_url";
    public static final String KEY_ENV = "env";//key "env"
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_MOBILEINTERCODE = "mobileInterCode";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_REQUEST_CODE= "request_code";
    public static final String KEY_PRE_REQUEST_CODE= "pre_request_code";
    public static final String KEY_ORIGIN_REQUEST_CODE = "origin_request_code";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_SWITCH_TEXT = "switchText";//本地化流程中切换国际化区号按钮的文案
    public static final String KEY_NEXT_VERIFY_METHOD_ID = "nextVerifyMethodId";//下一个验证方式methodId

    public static final String KEY_VOICE_CODE = "voicecode";
    public static final String KEY_CAPTCHACODE = "captchacode";
    public static final String KEY_PURCHASEDDEAL = "purchaseddeal";
    public static final String KEY_BIRTHDAY = "birthday";

    public static final String KEY_FINGER_PRINT = "fingerprint";//指纹数据
    public static final String KEY_GEOLOCATION = "geolocation";
    public static final String KEY_SDK_VERSION = "feVersion";
    public static final String KEY_AUTO_SEND = "autoSend";
    public static final String KEY_REAL_NAME = "realName";
    public static final String KEY_REAL_NUM = "identityNum";
    public static final String KEY_FACE_DETECTION_UI = "fePortraitUIType";//发送给h5，拍照界面UI显示方式
    public static final String KEY_H5_VERIFY_CALLBACK_ACTION = "yodaWebCallback";//发送给h5，校验结束(包含成功和失败)回调处理的action
    public static final String KEY_H5_VERIFY_CALLBACK_FUN = "succCallbackKNBFun";//发送给h5，校验结束（包括成功和失败）回调处理的js函数
    public static final String KEY_H5_VERIFY_CALLBACK_STATUS = "status";//发送给h5，key值为success表示校验成功，否则表示失败
    public static final String KEY_H5_YODA_KNB_FLAG = "YodaKNB";//key值YodaKNB特指是从knb页面回调回来的data内容
    public static final String KEY_H5_YODA_WEB_FLAG = "YodaWeb";
    /**
     * These hold the same strings as YODA_COMMON_THEME_COLOR and YODA_BUTTON_TEXT_COLOR, so each
     * pair refers to a single entry.
     */
    public static final String KEY_H5_THEME_COLOR = "yodaCommonThemeColor";
    public static final String KEY_H5_BUTTON_TEXT_COLOR = "yodaButtonTextColor";

    //风控接口需要的参数
    public static final String KEY_BEHAVIOR = "behavior";//行为数据收集
    public static final String KEY_BV = "bv";//行为数据收集

    public static final String KEY_PICINFO = "Picinfo";//图片信息
    public static final String KEY_VERIFY_FACE_IMAGE_FILE = "faceImage";
    public static final String KEY_VERIFY_FACE_POINTS = "facePoints";//人脸框四个点坐标
    public static final String KEY_VERIFY_FACE_RECT = "faceRect";//人脸矩形框外接坐标

    public static final int TOAST_LAST_DURATION = 1500;
    /**
     * The color levels run from 1 to 3, one value per level, and 0 is not among them.
     */
    public static final int COLOR_LEVEL_NORMAL = 1;
    public static final int COLOR_LEVEL_PRESS = 2;
    public static final int COLOR_LEVEL_DISABLE = 3;

    public static final String KEY_THEME = "theme";
    public static final String KEY_RISK_LEVEL = "riskLevel";//安全风险等级
    public static final String KEY_RISK_LEVEL_INFO = "riskLevelInfo";//安全风险等级Info 给h5

    public static final int RETURN_IMAGE_WEAK_NETWORK = 1;//Yoda server 弱网传输返回图片
    public static final int VALUE_SOURCE = 4;//Yoda server 图片上传类型

    /**
     * The two system error codes are different numbers, 121000 and 1210000, so any check must
     * compare against the specific constant it means.
     */
    public static final int CODE_REAL_SYSTEM_ERROR = 121000; // 系统错误
    public static final int CODE_FAKE_SYSTEM_ERROR = 1210000;
    /**
     * Each of these codes has a matching message constant below: CODE_CAMERA_ERROR with
     * MEG_CAMERA_ERROR, and CODE_LOAD_FACE_SO_ERROR with MEG_LOAD_FACE_SO_ERROR. Keep the pairs in
     * step when adding a new error.
     */
    public static final int CODE_CAMERA_ERROR = 121234; // 相机打开失败
    public static final int CODE_LOAD_FACE_SO_ERROR = 121235; // 人脸so资源加载失败
    public static final String MEG_CAMERA_ERROR = "相机损坏";
    public static final String MEG_LOAD_FACE_SO_ERROR = "资源加载失败";

    /**
     * The embed modes take the increasing values 0, 1 and 2, from none through part to all, so
     * callers can compare them numerically.
     */
    public static final int EMBED_NONE = 0;
    public static final int EMBED_PART = 1;
    public static final int EMBED_ALL = 2;
}
