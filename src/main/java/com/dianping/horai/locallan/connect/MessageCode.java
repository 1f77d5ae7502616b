/*
 * Integer codes that tag each message sent over the local link. The section headers group them by
 * leading digit: 1 for connection, 2 for queue data, 3 for configuration, 4 for actions and 5 for
 * call playback feedback, with five-digit codes for cloud TV pairing and configuration.
 * LocalConnectManager passes codes through unchanged and drops non-positive ones on receipt, so
 * both ends must use the same numbers.
 */
package com.dianping.horai.locallan.connect;

/**
 * Holds constants only. CODE_CONNECT_SUCCESS goes out from the connect callback with a plain JSON
 * device description; other codes sent through LocalConnectManager.send carry an
 * EncodeUtil-encoded string payload.
 */
public class MessageCode {
    // ------------------------------------处理订单队列信息（前缀：2）--------------------------------------------------------------
    /* 队列列表 */
    public static final int CODE_QUEUE_LIST             = 2001;
    // poc返回的取餐状态 key:  1004代表已取餐,1002代表外卖配送中
    public static final int CODE_UPDATE_ORDER_STATUS    = 1001;
    /* 队列切换列表 */
    public static final int CODE_QUEUE_CHANGE           = 2003;
    /* 队列更新 */
    public static final int CODE_QUEUE_UPDATE           = 2004;

    // ------------------------------------处理订单队列信息（前缀：2）--------------------------------------------------------------

    // ------------------------------------连接成功或者失败（前缀：1）--------------------------------------------------------------
    /* 连接成功 */
    public static final int CODE_CONNECT_SUCCESS        = 1001;
    /* 断开连接 */
    public static final int CODE_DISCONNECT_SUCCESS     = 1002;

    // ------------------------------------连接成功或者失败（前缀：1）--------------------------------------------------------------


    /* 连接成功 */
    public static final int CODE_CLOUD_TV_CONNECT_SUCCESS = 1101;

    // ------------------------------------配置（前缀：3）--------------------------------------------------------------------
    /* 加桌信息 */
    public static final int CODE_CONFIG_TABLE           = 3001;
    /* call package url */
    public static final int CODE_CONFIG_CALLPACKAGE     = 3003;
    /* 操作配置 */
    public static final int CODE_CONFIG_TV_CONFIG       = 3005;
    // 设备uuid 不为空时用于连接设备 为空时用于类型识别 POSapp 首页的连接未判断，HS的未修改！（二维码扫描结果）
    public static final int CODE_CONNECT_CLOUD_TV       = 10010;
    // 连接成功后返回前台中台店铺信息
    public static final int CODE_CLOUD_TV_CONNECT_SHOP_INFO = 10011;
    // tv token 键
    public static final int CODE_CONFIG_TV_TOKEN       = 30011;
    // pos 更换实时发送tv pos设备id
    public static final int CODE_CONFIG_SYNC_TV_POS_UUID = 30012;
    // tv 上传环境token消息
    public static final int CODE_CONFIG_TV_CONFIG_CLOUD = 30051;

    /* pos 配置的tv模板 */
    public static final int CODE_CONFIG_TV_TEMPLATE  = 3007;



    // ------------------------------------配置（前缀：3）--------------------------------------------------------------------

    // ------------------------------------动作（前缀：4）--------------------------------------------------------------------

    // 处理客户端拿到桌位信息
    public static final int CODE_ACTION_GET_TABLE = 4001;

    // 告知PoS当前的TV媒体类型
    public static final int CODE_ACTION_POST_TV_MEDIA = 4006;


    // ------------------------------------动作（前缀：4）--------------------------------------------------------------------


    // ------------------------------------队列呼叫界面的回写信息（前缀：5）------------------------------------------------------------
    /* 当前呼叫信息开始播放 */
    public static final int CODE_ACTION_CALL_PLAY       = 5002;
    /* 当前呼叫信息播放完成 */
    public static final int CODE_ACTION_CALL_STOP       = 5003;

    // ------------------------------------队列呼叫界面的回写信息（前缀：5）------------------------------------------------------------





    /* 队列：pos->tv   点餐模式码单和呼叫*/
    public static final int CODE_QUEUE_LIST_INFO        = 2006;
    /* 队列呼叫：tv-pos */
    public static final int CODE_QUEUE_CALL_INFO        = 2007;
}
