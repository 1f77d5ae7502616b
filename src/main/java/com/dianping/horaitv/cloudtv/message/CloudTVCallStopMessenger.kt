/*
 * Stops voice playback whenever a message with the call-stop code arrives; the payload content
 * does not matter.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.utils.callplayer.HoraiCallManager

import org.json.JSONObject

/**
 * 停止语音播报
 */
class CloudTVCallStopMessenger : ICloudTVMessenger<String> {

    override fun dealMessage(pushJObjectString: String?) {
        // The "data" field must still exist, since getString throws when it is absent.
        JSONObject(pushJObjectString).getString("data")?.let {
            dealResultData(it)
        }
    }

    override fun dealResultData(data: String) {
        // data is unused, so any accepted message triggers stopVoice.
        HoraiCallManager.getInstance().stopVoice()
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }


    override fun canReceiveMessage(messageCode: Int): Boolean {
        return MessageCode.CODE_ACTION_CALL_STOP == messageCode
    }
}
