/*
 * Callback for the disconnect outcome: plain success, or failure with an optional message.
 */
package com.dianping.horaitv.cloudtv.inter.request

interface ICloudTVDisConnectCallback {

    fun onDisConnectSuccess()

    fun onFailDisConnect(msg: String?)
}
