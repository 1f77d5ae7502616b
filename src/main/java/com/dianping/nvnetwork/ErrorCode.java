/*
 * Integer result codes for failed or cancelled network work. The negative values fall in bands by
 * prefix: -140 to -148 are TUNNEL_CODE_ERROR and secure-key codes, -150 to -168 are tunnel and
 * server codes, -170 to -173 are inner codes, and -102 to -106 are HTTP send codes.
 * CODE_CIP_CANCEL is the only positive value.
 */
package com.dianping.nvnetwork;

public class ErrorCode {
    /**
     * TUNNEL_CODE_NO_CONNECTED and TUNNEL_CODE_EXIT share -150, so comparing a received code
     * against either constant matches both, and the code alone cannot tell the two cases apart.
     */
    public static final int TUNNEL_CODE_NO_CONNECTED = -150;
    public static final int TUNNEL_CODE_EXIT = -150;
    public static final int TUNNEL_CODE_TIMEOUT = -151;
    public static final int TUNNEL_CODE_BREAK = -152;
    public static final int TUNNEL_CODE_WAIT_SECURE_TIMEOUT = -153;
    public static final int TUNNEL_CODE_SEND_FAIL = -154;
    public static final int TUNNEL_CODE_SEND_FULL = -155;
    public static final int TUNNEL_CODE_READ_FAIL = -156;
    public static final int TUNNEL_CODE_WAIT_TIME = -157;
    public static final int TUNNEL_CODE_PING_TIMEOUT = -158;
    public static final int TUNNEL_CODE_SERVER_ERROR = -160;
    public static final int TUNNEL_CODE_SERVER_SEND_ERROR = -162;


    public static final int TUNNEL_CODE_SERVER_FULL = -167;
    public static final int TUNNEL_CODE_SERVER_NOT_SUPPORTED = -168;
    public static final int CODE_ERROR_INNER = -170;
    public static final int CODE_CANCEL_STATUS = -171;
    public static final int CODE_CIP_TIMEOUT = -172;
    public static final int CODE_ERROR_CONTENT_LENGTH_OVERFLOW = -173;    //返回的数据大小和头里面指定的长度大小不一致
    public static final int CODE_ERROR_REFUSE = -389;    //消息被拒绝
    /**
     * Positive, unlike every other constant here, so a check for "code < 0" does not catch this
     * cancel.
     */
    public static final int CODE_CIP_CANCEL = 599;
    // Error Code
    public static final int TUNNEL_CODE_ERROR_B2EXPIRED = -140;
    public static final int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;
    public static final int TUNNEL_CODE_ERROR_B2NOEXIST = -142;
    public static final int TUNNEL_CODE_ERROR_TIMEOUT = -143;
    public static final int TUNNEL_CODE_ERROR_EXCEPTION = -144;
    public static final int TUNNEL_CODE_ERROR_CREATEKEY = -145;
    public static final int TUNNEL_CODE_NO_SECURE = -146;
    public static final int TUNNEL_CODE_ERROR_SIGNKEY = -147;
    public static final int TUNNEL_CODE_ERROR_DECODING = -148;

    /**
     * Sits apart from the -102 to -106 HTTP send band below, so a range check on that band does
     * not include this cancel code.
     */
    public static final int HTTP_CODE_CANCEL = -304;
    // HTTP SEND EXCEPTION
    public static final int HTTP_CODE_CANNOT_SEND_REQUEST = -102;
    public static final int HTTP_CODE_SENDING_REQUEST_CONNECTION_TIMEOUT = -103;
    public static final int HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT = -104;
    public static final int HTTP_CODE_SENDING_REQUEST = -105;
    public static final int HTTP_CODE_READ_STREAM = -106;
}
