package com.dianping.horaitv.cloudtv.model.data

/**
 * 推送连接结果
 */
data class CloudTVPushConnectionResultData(
    val dpShopId: String,
    val token: String,
    val sourceUnionId: String,
    val config: CloudTVTemplateConfigData
)
