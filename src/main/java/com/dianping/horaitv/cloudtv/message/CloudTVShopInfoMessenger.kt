/*
 * Applies shop information pushed with CODE_CLOUD_TV_CONNECT_SHOP_INFO. The "data" field is parsed
 * into a ShopInfo, stored in TVConfigManager and then passed to QueueDataReceiver.notifyConnect.
 * All of this runs on the thread that calls dealMessage.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.model.ShopInfo
import com.dianping.horaitv.utils.GsonUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能描述: push shopInfo
 */

class CloudTVShopInfoMessenger : ICloudTVMessenger<String> {

    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        // getString raises JSONException when "data" is missing, which stops the push before
        // either call.
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {
        val info = GsonUtil.GsonToBean<ShopInfo>(data, ShopInfo::class.java)
        // The config is updated before notifyConnect runs, and both calls receive the same
        // ShopInfo instance.
        TVConfigManager.getInstance().updateShopInfo(info)
        QueueDataReceiver.getInstance().notifyConnect(info)
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_CLOUD_TV_CONNECT_SHOP_INFO
    }
}
