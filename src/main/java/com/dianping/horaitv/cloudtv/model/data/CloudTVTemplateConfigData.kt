package com.dianping.horaitv.cloudtv.model.data

/**
 * TV模板配置
 */
data class CloudTVTemplateConfigData(
    val fontSize: Int,
    val mode: String,
    val callByTV: Boolean,
    val template: CloudTVTemplateData
)
