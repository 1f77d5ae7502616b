/*
 * Applies one queue's status change. The push's "data" object is parsed into a single QueueInfo
 * and passed straight to QueueDataSource.updateQueueInfo. Unlike the list messengers, both the
 * parse and the update run on the thread that calls dealMessage.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.model.QueueInfo
import com.dianping.horaitv.utils.GsonUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能描述: PUSH QUEUE STATUS
 */

class CloudTVQueueUpdateMessenger : ICloudTVMessenger<String> {

    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        // A missing "data" key throws JSONException out of dealMessage, as its @Throws declares.
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {
        val queueInfo = GsonUtil.GsonToBean(data, QueueInfo::class.java)
        QueueDataSource.getInstance().updateQueueInfo(queueInfo)
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_QUEUE_UPDATE
    }
}
