package com.dianping.horaitv.cloudtv.model.data

/**
 * 模板的具体信息
 */
data class CloudTVTemplateData(
    val name: String?,
    val templateId: String
)
