/*
 * Immutable device connection record whose fields, apart from the isConnect flag, are all
 * nullable.
 */
package com.dianping.horaitv.cloudtv.model.param

/**
 * No field has a default, so every argument must be supplied at construction.
 */
data class ConnectParam(

    val isConnect : Boolean,

    /**
     * mac 地址
     */
    val macAddress: String?,

    /**
     * union id
     */
    val unionId: String?,

    /**
     * 商户ID
     */
    val dpShopId: String?,

    /**
     * 当前连接的code
     */
    val token: String?,

    /**
     * 设备ip
     */
    val ipAddress: String?,

    /**
     * 设备名
     */
    val deviceName: String?
)
