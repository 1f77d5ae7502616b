/*
 * Collects the cloud TV log tags, the relative request paths, and two mutable process-wide values
 * that any code can read or overwrite.
 */
package com.dianping.horaitv.cloudtv

/**
 * 维护云TV常量的主类
 */
object CloudTVConstants {

    val LOG_TAG_CLOUD_TV_PUSH = "log_tag_cloud_tv_push"//定义云TV 推送消息的tag
    val LOG_TAG_CLOUD_TV = "log_tag_cloud_tv"//定义云TV的tag

    //业务中需要使用的常量
    const val URL_HEART_BEAT = "/cloud/queue/order/query"//定义云TV心跳的url地址
    const val URL_REPORT_INFO = "/cloud/queue/tv/reportInfo"//定义云TV上报的url地址
    const val URL_CONNECT = "/cloud/queue/tv/connect"//定义云TV上报获取连接码的url地址
    const val URL_QUERY_LIST = "/cloud/queue/tv/queryList"//定义云TV 查询展示接口
    const val URL_SEND_MESSAGE_TO_POS = "/cloud/queue/tv/sendMessage"//定义云TV发送消息的url地址

    /**
     * Global mutable state that starts empty, and every reader sees whichever write came last.
     */
    var requestToken = ""//连接码，暂时放在这里
    var isCloudLogin = true
}
