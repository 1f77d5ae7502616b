/*
 * Keeps the connection alive: any push it accepts ends in CloudTVManager.startHeartBeat(false),
 * whatever its payload.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horaitv.cloudtv.CloudTVManager
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger

/**
 * 功能描述: 心跳保活
 */

class CloudTVHeartBeatMessenger : ICloudTVMessenger<String> {

    override fun dealMessage(pushJObjectString: String?) {
        dealResultData("")
    }

    override fun dealResultData(data: String) {
        CloudTVManager.startHeartBeat(false)
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    /**
     * Accepts every positive message code except 1102, so zero and negative codes are refused.
     */
    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode > 0 && messageCode != 1102
    }
}
