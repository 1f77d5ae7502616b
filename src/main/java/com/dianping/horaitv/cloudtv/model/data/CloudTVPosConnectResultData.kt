package com.dianping.horaitv.cloudtv.model.data

/**
 * POS机连接结果
 */
data class CloudTVPosConnectResultData(
    val success: Boolean,
    val macAddress: String,
    val unionId: String,
    val deviceName: String,
    val ipAdress: String,
    val appVersion: String
)
