/*
 * Holds one cloud TV device's shop, network identity, status values, display mode and optional
 * template config.
 */
package com.dianping.horaitv.cloudtv.model

import com.dianping.horaitv.cloudtv.model.data.CloudTVTemplateConfigData

/**
 * The data class gives equals, hashCode and copy over all twelve properties, and callers may leave
 * out callByTV (false) and fontSize (50).
 */
data class CloudTVDeviceData(
        var dpShopId: String,
        var macAddress: String?,
        var ipAddress: String?,
        var unionId: String?,
        var status: Int,
        var onlineStatus: Int,
        var deviceType: String?,
        var deviceName: String?,
        var callByTV: Boolean = false,

        var fontSize: Int = 50,

        var mode: String,
        var config: CloudTVTemplateConfigData?
)
