/*
 * Plays a called number aloud. dealMessage takes the push's "data" field, and dealResultData
 * parses it into a CallNumInfo and passes its content to HoraiCallManager.playVoice. Only
 * CODE_ACTION_CALL_PLAY messages are accepted.
 */
package com.dianping.horaitv.cloudtv.message

import android.text.TextUtils
import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.model.CallNumInfo
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.callplayer.HoraiCallManager
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能描述: 播放语音号码的
 */

class CloudTVOrderCallPlayMessenger : ICloudTVMessenger<String> {

    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        // getString throws JSONException when "data" is absent, and returns a nested object under
        // it as JSON text for dealResultData to parse.
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {
        val callNumInfo = GsonUtil.GsonToBean(data, CallNumInfo::class.java)
        // A null or empty content plays nothing, so a push without text has no effect.
        if (!TextUtils.isEmpty(callNumInfo.content)){
            HoraiCallManager.getInstance().playVoice(callNumInfo.content)
        }
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_ACTION_CALL_PLAY
    }
}
