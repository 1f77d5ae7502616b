/*
 * Starts the heartbeat, optionally forcing a restart, or stops it.
 */
package com.dianping.horaitv.cloudtv.inter

interface ICloudTVHeartBeat {

    /**
     * 开始心跳
     */
    fun startHeartBeat(forceRestart: Boolean)

    /**
     * 结束心跳
     */
    fun stopHeartBeat()
}
