/*
 * Updates the TV's authentication token from a CODE_CONFIG_TV_TOKEN push, keeping it in
 * CloudTVUtils.tvToken and persisting it with saveAppToken.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horai.locallan.connect.debugLog
import com.dianping.horaitv.cloudtv.Constants
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.cloudtv.util.CloudTVUtils

/**
 * 功能描述: 认证 token
 */

class CloudTVSyncTokenMessenger : ICloudTVMessenger<String> {
    override fun dealResultData(data: String) {
        // An empty token is skipped, so the current token stays and no success line is logged. For
        // a non-empty token, the log line is written before the token is set.
        if (0 != data.length){
            debugLog(CloudTVSyncTokenMessenger::class.java, Constants.LOG_TAG_CLOUD_TV_PUSH, "更新TV端token成功")
            CloudTVUtils.tvToken = data
            CloudTVUtils.saveAppToken(data)
        }
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return MessageCode.CODE_CONFIG_TV_TOKEN == messageCode
    }
}
