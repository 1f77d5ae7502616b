/*
 * Shared constants: integer message codes in two numeric groups, a connection end marker, a salt,
 * app names and metrics tokens for release and debug, a log tag, a mock switch and a metrics
 * service id, all implicitly public static final.
 */
package com.dianping.horaitv.utils;

public interface Constants {

    /**
     * Values run consecutively from 1000 to 1005, so a new code in this group should take 1006 to
     * avoid reusing a value.
     */
    int CODE_TV_HEART = 1000;
    int CODE_START_CONNECT = 1001;
    int CODE_CONNECT_SUCCESS = 1002;
    int CODE_DISCONNECT = 1003;
    int CODE_CONNECT_FAILED_CONFIRM = 1004;
    int CODE_WRONG_MD5 = 1005;

    /**
     * Values run consecutively from 2000 to 2018, including SOCKET_CODE_SEND_REPLAY_HEART at 2007
     * despite its different prefix, and none overlaps the 1000 group.
     */
    int CODE_SUCCESS = 2000;
    int CODE_QUEUE_INFO = 2001;
    int CODE_CONFIG = 2002;
    int CODE_TIPLIST = 2003;
    int CODE_FONT_CONFIG = 2004;
    int CODE_SHOW_QRCODE = 2005;
    int CODE_SEND_QUEUE = 2006;
    int SOCKET_CODE_SEND_REPLAY_HEART = 2007;
    int CODE_SEND_TIME_TEST = 2008;
    int CODE_APP_NEED_UPDATE = 2009;
    int CODE_TV_DISCONNECT = 2010;
    int CODE_RECOMMAND = 2011;
    int CODE_CALL_NUM = 2012;
    int CODE_CHECKOUT_CALL_PACKAGE = 2013;
    int CODE_STOP_CALL_NUM = 2014;
    int CODE_VIDEO = 2015;
    int CODE_VIDEO_FROM_TV = 2016;
    int CODE_MEDIA_INFO = 2017;
    int CODE_UPDATE_MEDIA_LIST = 2018;

    String CONNECTION_END = "[connection_end]";

    String MD5_SALT = "YOUR_MD5_SALT";

    long VERSION_CDOE = 2745L;
    String APP_NAME_RELEASE = "paidui_tv";
    String TOKEN_RELEASE = "YOUR_METRICS_TOKEN_RELEASE";

    String APP_NAME_DEBUG = "paidui_tv_test";
    String TOKEN_DEBUG = "YOUR_METRICS_TOKEN_DEBUG";

    String LOG_TAG_MEDIA_PLAY = "log_tag_media_play";

    // 控制是否开启Mock
    boolean MOCK_SWITCH_ON = false;
    int ID_HORAI_TV_METRICS_SERVICE = 154;
}
