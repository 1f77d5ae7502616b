/*
 * Contract for one push-message handler. canReceiveMessage selects it by code. dealMessage takes
 * the JSON "data" field, converts it to T with Gson using getTypeClazz, and passes the result to
 * dealResultData.
 */
package com.dianping.horaitv.cloudtv.inter

import com.dianping.horaitv.utils.GsonUtil
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

/**
 * 解析常规message消息
 */
interface ICloudTVMessenger<T> {

    fun canReceiveMessage(messageCode: Int): Boolean

    fun dealMessage(pushJObjectString: String?) {
        deserializeJObject(pushJObjectString)?.let {
            dealResultData(it)
        }
    }

    fun dealResultData(data: T)

    private fun deserializeJObject(pushJObjectString: String?): T? {
        // getString throws JSONException when "data" is missing, so such a message fails here and
        // never reaches the null branch.
        JSONObject(pushJObjectString).getString("data")?.let {
            return GsonUtil.GsonToBean(it, TypeToken.get(getTypeClazz()).type)
        } ?: kotlin.run {
            return null
        }
    }

    fun getTypeClazz(): Class<T>

    companion object {
        // Shared by all messengers. CloudTVConnectionConnectMessenger reads it to choose between
        // full QueueInfo parsing and status-only updates.
        var isNewInfo = false
    }
}
