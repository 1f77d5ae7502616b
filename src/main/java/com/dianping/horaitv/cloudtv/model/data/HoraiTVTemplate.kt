/*
 * Mutable holder pairing a template name with its numeric id.
 */
package com.dianping.horaitv.cloudtv.model.data

data class HoraiTVTemplate (
    var name: String,
    var templateId: Long
)
