package com.dianping.horaitv.cloudtv.model.data

/**
 * 通信内容
 */
data class CloudTVMessageData(
    val code: Int,
    val data: String?
)
