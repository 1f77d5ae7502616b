/*
 * Defines the integer result codes used by Pike calls: 200 for success, -200 as its negated
 * failure, and negative error codes grouped roughly by tens by area. The areas are alias and tag
 * parameters, message sending, login and logout, network and environment, client state,
 * aggregation and sync. Every value in the class is distinct, so a code identifies exactly one
 * condition.
 */
package com.dianping.sdk.pike;

/**
 * Final and holding only static constants, so it is never subclassed and is used only for its
 * values.
 */
public final class PikeConstant {
    //沟通协议错误码
    public static final int OK_CODE = 200;
    public static final int NO_OK_CODE = -200;

    //参数层面的错误码
    public static final int ERROR_CODE_ADD_ALIAS = -10; //alias非法
    public static final int ERROR_CODE_ADD_ALIAS_EMPTY = -11; //alias不合法，空
    public static final int ERROR_CODE_REMOVE_ALIAS = -12; //alias非法
    public static final int ERROR_CODE_REMOVE_ALIAS_NOT_EXIST = -13; //alias不存在
    public static final int ERROR_CODE_REMOVE_ALIAS_EMPTY = -14; //alias不合法，空
    public static final int ERROR_CODE_BIND_TAG = -20;
    public static final int ERROR_CODE_UNBIND_TAG = -21;
    public static final int ERROR_CODE_BIND_UNBIND_TAG_EMPTY = -22;
    public static final int ERROR_CODE_SEND_MESSAGE = -30;
    public static final int ERROR_CODE_SEND_MESSAGE_NULL = -31;
    public static final int ERROR_CODE_SEND_MESSAGE_ALIAS_EMPTY = -32;
    public static final int ERROR_CODE_SEND_RRPC_MESSAGE = -33;
    public static final int ERROR_CODE_SEND_RRPC_MESSAGE_NULL = -34;
    //登录登出类错误码
    public static final int ERROR_CODE_LOGIN_USER_ID = -41;
    /**
     * Logout is -40 and login is -41, so numeric order is the reverse of declaration order here.
     */
    public static final int ERROR_CODE_LOGOUT_USER_ID = -40;
    public static final int ERROR_CODE_LOGOUT_USER_ID_DIFF_LAST = -42; //登出的userId不匹配上次登录userId
    public static final int ERROR_CODE_LOGIN_USER_ID_REPEAT = -43; //重复登录
    public static final int ERROR_CODE_LOGIN_LOGOUT_USER_ID_EMPTY = -44; //不能为空
    public static final int ERROR_CODE_BIZ_ID_LOGOUT_ERROR = -50;
    /**
     * Auth failure takes -60, the start of the range whose other codes describe network and
     * environment errors.
     */
    public static final int ERROR_CODE_BIZ_AUTH_FAIL = -60;
    //环境与网络类
    public static final int ERROR_CODE_NETWORK_NOT_CONNECTED = -61; //网络不通
    public static final int ERROR_CODE_SEND_CACHE_QUEUE_SIZE_LIMIT = -62; //队列满
    public static final int ERROR_CODE_PIKE_SERVICE_NOT_STARTED = -63;
    public static final int ERROR_CODE_INTERNAL_ERROR = -65; //内部报错
    /**
     * Timeout is -64, declared after the internal error -65, so the list is not in numeric order.
     */
    public static final int ERROR_CODE_TIMEOUT = -64;
    public static final int ERROR_CODE_TUNNEL_CLOSED = -66;
    public static final int ERROR_CODE_LOGIN = -67;
    public static final int ERROR_CODE_TUNNEL_NO_SECURE = -68;
    //client错误
    public static final int ERROR_CODE_CLIENT_NOT_STARTED = -69; //client没有初始化
    //聚合错误
    public static final int ERROR_CODE_AGG_JOIN = -70;
    public static final int ERROR_CODE_AGG_LEAVE = -71;
    public static final int ERROR_CODE_AGG_RELEASE_MESSAGE = -72;
    public static final int ERROR_CODE_AGG_JOIN_EMPTY = -73;
    public static final int ERROR_CODE_AGG_REPEAT = -74; //重复加入
    public static final int ERROR_CODE_AGG_JOIN_AUTO_LEAVE_LAST = -75;
    public static final int ERROR_CODE_AGG_RELEASE_MESSAGE_ALIAS_EMPTY = -76; //空
    public static final int ERROR_CODE_AGG_RELEASE_MESSAGE_NO_JOIN = -77; //没有加入
    /**
     * The -8x range is for sync start, end and an empty sync topic.
     */
    public static final int ERROR_CODE_BEGIN_SYNC = -80;
    public static final int ERROR_CODE_END_SYNC = -81;
    public static final int ERROR_CODE_SYNC_TOPIC_EMPTY = -82; //空

}
