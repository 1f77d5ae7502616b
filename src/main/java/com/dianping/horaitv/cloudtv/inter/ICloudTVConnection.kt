/*
 * Contract for the POS link: send a connect request with an optional Boolean callback, record the
 * last sync time and query the sync state.
 */
package com.dianping.horaitv.cloudtv.inter

import com.dianping.horaitv.cloudtv.inter.request.ICloudTVRequestCallback

interface ICloudTVConnection {

    fun sendConnectMessage2Pos(callBack: ICloudTVRequestCallback<Boolean>?)

    fun updateConnectionTimeMillis(updateTimeMillis: Long)

    /**
     * 现在是否已经成功进行了同步
     */
    fun hasSyncCloudData(): Boolean

    /**
     * 是否已经开始同步
     */
    fun hasStartSync(): Boolean
}
