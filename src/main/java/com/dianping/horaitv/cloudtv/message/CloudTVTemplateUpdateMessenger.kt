/*
 * Handles pushed TV template updates. It answers only to the TV template config code, reads the
 * "data" string from the pushed JSON and passes it to TVConfigManager to update the stored
 * template info.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horai.locallan.connect.debugLog
import com.dianping.horaitv.cloudtv.Constants
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.TVConfigManager
import org.json.JSONObject

/**
 * TV模板更新推送处理
 */
class CloudTVTemplateUpdateMessenger : ICloudTVMessenger<String> {
    override fun dealMessage(pushJObjectString: String?) {
        // The JSONObject constructor throws JSONException when the pushed text is null or not
        // valid JSON.
        val dataObject = JSONObject(pushJObjectString)
        // Throws JSONException when the "data" key is absent.
        val dataString = dataObject.getString("data")
        dataString?.let {
            dealResultData(it)
        }
    }

    override fun dealResultData(data: String) {
        debugLog(ICloudTVMessenger::class.java, Constants.LOG_TAG_CLOUD_TV_PUSH, "[tv_template]: $data")
        TVConfigManager.getInstance().updateTvTemplateInfo(data)
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    /**
     * Any other message code makes this messenger ignore the push.
     */
    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_CONFIG_TV_TEMPLATE
    }
}
