/*
 * Parses each push message as JSON and drops it if its ts is older than the last one seen for the
 * same code. Otherwise it hands the raw string to every registered messenger that accepts that
 * code. The per-code timestamp map and the receiver list both live as long as the dispatcher, and
 * clearing listeners leaves the timestamps in place.
 */
package com.dianping.horaitv.cloudtv

import com.dianping.horaitv.cloudtv.inter.ICloudPushCommonInterface
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.utils.debugLog
import com.dianping.horaitv.utils.errorLog
import org.json.JSONObject

class CloudTVPushMessageDispatcher : ICloudPushCommonInterface {

    private val pushMessageReceiverList = arrayListOf<ICloudTVMessenger<*>>()
    private val posMsgTimeStampMap = mutableMapOf<Int, Long>()

    //判断该消息是否需要丢弃
    private fun isMessageExpired(pushMessage: String?, msgTimeStamp: Long?, msgCode: Int): Boolean {
        var isExpired = false
        if (msgTimeStamp == null || msgTimeStamp <= 0 || msgCode <= 0) {
            //禁止出现这种情况，一般这种情况不应该出现，可以埋点，先放行不禁止
            return false
        }
        val cacheMsgTimeStamp = posMsgTimeStampMap[msgCode]
        //执行丢弃逻辑
        if (cacheMsgTimeStamp != null && msgTimeStamp < cacheMsgTimeStamp) {
            isExpired = true
            debugLog(
                CloudTVPushReceiver::class.java,
                Constants.LOG_TAG_CLOUD_TV_PUSH,
                "消息过期!!! 发送的时间戳: $msgTimeStamp，前一条消息时间戳: $cacheMsgTimeStamp" +
                        "时间GAP: ${cacheMsgTimeStamp - msgTimeStamp} 消息体: $pushMessage"
            )
        } else {
            //将当前时间戳重新保存到map中
            posMsgTimeStampMap[msgCode] = msgTimeStamp
        }
        return isExpired
    }

    fun dispatchCloudMessage(pushMessage: String?) {
        try {
            val jsonObject = JSONObject(pushMessage)
            //处理丢弃消息的逻辑
            val receiverList = if (!isMessageExpired(pushMessage, jsonObject.optLong("ts"), jsonObject.optInt("code"))) {
                pushMessageReceiverList
            } else {
                null
            }
            // Messengers are called in registration order, so one registered twice gets the
            // message twice.
            receiverList?.filter { it.canReceiveMessage(jsonObject.optInt("code")) }
                    ?.forEach { it.dealMessage(pushMessage) }
        } catch (e: Exception) {
            errorLog(CloudTVPushReceiver::class.java, Constants.LOG_TAG_CLOUD_TV_PUSH, "云TV接收消息异常。【异常信息】: ${e.message}")
        }
    }

    override fun registerMessenger(messenger: ICloudTVMessenger<*>) {
        pushMessageReceiverList.add(messenger)
    }

    fun removeAllListener() {
        pushMessageReceiverList.clear()
    }
}
