/*
 * Device report fields, each defaulting to empty; only mac address and device name also accept
 * null.
 */
package com.dianping.horaitv.cloudtv.model.param

data class CloudTVReportParam (
    var macAddress: String? = "",
    var unionId: String = "",
    var deviceType: String = "",
    var deviceName: String? = "",
    var ipAddress: String = "",
    var appVersion: String = ""
)
