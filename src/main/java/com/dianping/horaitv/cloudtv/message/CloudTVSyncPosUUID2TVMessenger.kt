/*
 * Stores the POS UUID bound to this TV, both in CloudTVUtils.posUUid and through savePosUUid. Only
 * CODE_CONFIG_SYNC_TV_POS_UUID is accepted.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.cloudtv.util.CloudTVUtils

/**
 * 功能描述: 该TV设备绑定的posUUid
 */

class CloudTVSyncPosUUID2TVMessenger : ICloudTVMessenger<String> {


    override fun dealResultData(data: String) {
        // An empty string is ignored, so the UUID already held is kept rather than cleared.
        if (0 != data.length) {
            CloudTVUtils.posUUid = data
            CloudTVUtils.savePosUUid(data)
        }
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return MessageCode.CODE_CONFIG_SYNC_TV_POS_UUID == messageCode
    }
}
