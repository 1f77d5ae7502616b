package com.dianping.horaitv.cloudtv.model.data

/**
 * TV配置信息
 */
data class CloudTVTVConfigInfoData(
    var tempplate: HoraiTVTemplate?,
    var fontSize: Int,
    var mode: String,
    var callByTV: Boolean
)
