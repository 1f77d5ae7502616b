/*
 * Gathers the cloud TV features behind one singleton by delegating each interface to its own
 * manager instance, created once when the object is first used. Both push interfaces forward to
 * one receiver, so they share its state. On first access, init registers eighteen messenger
 * objects before any caller can reach the object.
 */
package com.dianping.horaitv.cloudtv

import com.dianping.horaitv.cloudtv.inter.ICloudPushCommonInterface
import com.dianping.horaitv.cloudtv.inter.ICloudPushInterface
import com.dianping.horaitv.cloudtv.inter.ICloudTVConnection
import com.dianping.horaitv.cloudtv.inter.ICloudTVHeartBeat
import com.dianping.horaitv.cloudtv.inter.ICloudTVReport
import com.dianping.horaitv.cloudtv.inter.ICloudTVUUID
import com.dianping.horaitv.cloudtv.message.*

/**
 * 云TV的统一入口：推送、上报、心跳、连接状态和TV标识各由一个管理类实现。
 */
object CloudTVManager :
    ICloudPushInterface by pushReceiver,
    ICloudPushCommonInterface by pushReceiver,
    ICloudTVReport by CloudTVReportManager(),
    ICloudTVHeartBeat by CloudTVHeartBeatManager(),
    ICloudTVConnection by ConnectionManager(),
    ICloudTVUUID by CloudTVUUIDManager() {

    init {
        listOf(
            CloudTVConnectionConnectMessenger(), CloudTVConnectionMessenger(), CloudTVDisConnectMessenger(),
            CloudTVQueueListMessenger(), CloudTVQueueUpdateMessenger(), CloudTVQueueInfoListMessenger(),
            CloudTVQueueCallInfoMessenger(), CloudTVTableUpdateMessenger(), CloudTVCallPackgeMessenger(),
            CloudTVConfigChangeMessenger(), CloudTVTemplateUpdateMessenger(), CloudTVOrderCallPlayMessenger(),
            CloudTVCallStopMessenger(), CloudTVShopInfoMessenger(), CloudTVSyncTokenMessenger(),
            CloudTVSyncPosUUID2TVMessenger(), CloudTVConfigUpdateMessenger(), CloudTVHeartBeatMessenger()
        ).forEach { registerMessenger(it) }
    }
}

/**
 * File-level so the two push delegations above can name the same instance; a constructor call in
 * each would create two separate receivers.
 */
private val pushReceiver = CloudTVPushReceiver()
