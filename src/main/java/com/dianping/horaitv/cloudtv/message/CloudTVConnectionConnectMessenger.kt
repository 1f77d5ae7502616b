/*
 * Applies cloud queue changes. dealMessage stores the message "type" in a field and then calls
 * dealResultData, which reads that field. The two must therefore run in that order for each
 * message.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.model.QueueInfo
import com.dianping.horaitv.utils.GsonUtil

import org.json.JSONObject

/**
 * 处理排队数据
 */
class CloudTVConnectionConnectMessenger : ICloudTVMessenger<String> {

    private val TYPE_PASS = "pass"
    private val TYPE_CALL = "call"
    private val TYPE_MEAL = "meal"

    /**
     * Holds the type of the message being handled. optString yields an empty string when "type" is
     * absent; that matches no accepted type, so dealResultData does nothing.
     */
    private var type: String = ""

    override fun dealMessage(pushJObjectString: String?) {
        val jObject = JSONObject(pushJObjectString)
        type = jObject.optString("type")
        jObject.getString("data")?.let {
            dealResultData(it)
            return
        }
    }


    override fun dealResultData(data: String) {
        data.let {
            if (type == TYPE_PASS || type == TYPE_CALL || type == TYPE_MEAL) {
                // When the shared flag is set, the data is parsed as a full QueueInfo. Otherwise
                // only orderViewId and status are read from it.
                if (ICloudTVMessenger.isNewInfo) {
                    val infoData = GsonUtil.GsonToBean(it, QueueInfo::class.java)
                    QueueDataSource.getInstance().updateQueueInfo(infoData)
                } else {
                    val jObject = JSONObject(data)
                    val orderId = jObject.getString("orderViewId")
                    var status = jObject.getInt("status")

                    // A call message forces QueueInfo.IN_CALL, while pass and meal keep the sent
                    // status. For example, type "meal" with status 3 updates the order to 3.
                    val nativeStatus = when {
                        type == TYPE_CALL -> QueueInfo.IN_CALL
                        else -> status
                    }
                    QueueDataSource.getInstance().updateQueueOrderStatus(orderId, nativeStatus)
                }
            }
        }
    }


    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    //1001 接收云端的排队数据变化
    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_UPDATE_ORDER_STATUS
    }
}
