package com.dianping.horaitv.cloudtv.model.data

import com.dianping.horaitv.model.QueueInfo

/**
 * 排队信息更新
 */
data class CloudTVOrderUpdateData(
    val code: Int,
    val type: String,
    val data: QueueInfo
)
