/*
 * Handles call voice package messages. The raw data string is parsed as CustomVoiceInfo, that
 * package is downloaded, and HoraiCallManager switches to it by id along with its table-number
 * voice status.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.callplayer.CustomVoiceInfo
import com.dianping.horaitv.utils.callplayer.HoraiCallManager
import com.dianping.horaitv.utils.callplayer.QueueVoiceUtils

import org.json.JSONObject

/**
 * 呼叫语音包包消息
 *
 */
class CloudTVCallPackgeMessenger : ICloudTVMessenger<String> {

    /**
     * Overrides the default so the data text passes straight through without Gson conversion to
     * String. A missing "data" field still throws from getString.
     */
    override fun dealMessage(pushJObjectString: String?) {
        JSONObject(pushJObjectString).getString("data")?.let {
            dealResultData(it)
        }
    }

    override fun dealResultData(data: String) {
        // If Gson returns null, both steps are skipped. The download starts before checkoutPackage
        // receives the same id.
        GsonUtil.GsonToBean(data, CustomVoiceInfo::class.java)?.let {
            QueueVoiceUtils.downloadVoicePackage(it.id, it)
            HoraiCallManager.getInstance().checkoutPackage(it.id, it.tableNoVoiceStatus)

        }
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }


    //3003表示消息类型。 各个类型消息有各自的处理接口和数据类型。
    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_CONFIG_CALLPACKAGE
    }
}
