/*
 * Integer status codes for tunnel outcomes. Every code is negative except 9999, which marks a
 * request already sent to the server.
 */
package com.dianping.nvnetwork;

public class TNCode {
    public static final int TUNNEL_CODE_CLOSE_CIP_TUNNEL = -1;
    public static final int TUNNEL_CODE_ACCESS_POINT_REMOVED = -101;
    public static final int TUNNEL_CODE_SERVER_HPACK_FAILED = -102;
    public static final int TUNNEL_CODE_SERVER_CLOSE_HPACK = -103;

    /**
     * The only positive code in this class, so it does not collide with any error value.
     */
    public static final int TUNNEL_CODE_SENT_TO_SERVER = 9999;

    public static final int TUNNEL_CODE_ERROR_B2EXPIRED  = -140;//B2过期
    public static final int TUNNEL_CODE_ERROR_B2NOEXIST  = -142;// B2不存在
    public static final int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;// tid不存在
    public static final int TUNNEL_CODE_ERROR_TIMEOUT    = -143;// 超时
    public static final int TUNNEL_CODE_ERROR_EXCEPTION  = -144; // 一段代码出现异常

    public static final int TUNNEL_CODE_ERROR_CREATEKEY = -145;//创建Key异常
    public static final int TUNNEL_CODE_NO_SECURE = -146;// 没有安全链接
    public static final int TUNNEL_CODE_ERROR_SIGNKEY = -147; // 获取签名key异常
    public static final int TUNNEL_CODE_ERROR_DECODING = -148;// 解码异常

    public static final int TUNNEL_CODE_WAIT_SECURE_TIME = -153; // 等待安全握手
    public static final int TUNNEL_CODE_WAIT_TIME = -157; //请求入队列
    public static final int TUNNEL_CODE_TIMEOUT = -151; //请求入队列超时

    /**
     * TUNNEL_CODE_NO_CONNECTED and TUNNEL_CODE_EXIT share -150, so a -150 status alone does not
     * say which of the two applied.
     */
    public static final int TUNNEL_CODE_NO_CONNECTED = -150; // tunnel处于初始状态，没有建立连接
    public static final int TUNNEL_CODE_EXIT = -150; // tunnel处于初出状态 新建/关闭/退出

    public static final int TUNNEL_CODE_BREAK = -152; //网络中断

    public static final int TUNNEL_CODE_SEND_FAIL = -154;//发送失败报错
    public static final int TUNNEL_CODE_SEND_FULL = -155;//发送队列已经满报错

    /**
     * TransferChain uses this code for the Response it builds when the Rx chain errors or emits
     * nothing.
     */
    public static final int TUNNEL_CODE_ERROR_INNER = -170; // 内部报错，如空指针等
    public static final int TUNNEL_CODE_SERVER_MAC_FAIL = -4; // 服务器返回Mac问题

    // 数据包Mac ok 但是head 解析失败
    public static final int TUNNEL_CODE_SERVER_MAC_OK_HEAD_DECODE_FAIL = -5;
    public static final int TUNNEL_CODE_SERVER_SEND_ERROR = -162;// 服务器自动返回

    public static final int TUNNEL_CODE_SERVER_REQUEST_RETRY_SAFELY = -2;
}
