/*
 * Handles the cloud connect-success push. It copies the shop id, token and POS UUID into
 * CloudTVUtils, persists them, stores the cloud config and then posts a CloudTVMessageEvent.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.cloudtv.inter.event.CloudTVMessageEvent
import com.dianping.horaitv.cloudtv.model.data.CloudTVPushConnectionResultData
import com.dianping.horaitv.cloudtv.util.CloudTVUtils

import org.greenrobot.eventbus.EventBus

/**
 * 建立云pos链接后，再次无效pos会立刻使用此接口返回的数据，保存到数据中。
 */
class CloudTVConnectionMessenger : ICloudTVMessenger<CloudTVPushConnectionResultData> {

    /**
     * 处理特定消息的实现方法
     */
    override fun dealResultData(data: CloudTVPushConnectionResultData) {
        data.let {

            // In-memory fields and storage are updated before the event is posted, so listeners
            // see the new values. The event reuses the same code this messenger accepts.
            CloudTVUtils.dpShopId = it.dpShopId
            CloudTVUtils.tvToken = it.token
            CloudTVUtils.posUUid = it.sourceUnionId

            //保存与云端建立联系所必须的数据。
            CloudTVUtils.savePosUUid(it.sourceUnionId)
            CloudTVUtils.saveAppToken(it.token)
            CloudTVUtils.saveAppShopId(it.dpShopId)

            //云端进行的配置
            CloudTVUtils.tvConfigData = it.config
            //抛出建立成功的消息
            EventBus.getDefault().post(CloudTVMessageEvent(MessageCode.CODE_CLOUD_TV_CONNECT_SUCCESS))
        }
    }

    /**
     * 序列化json 时需要用到该类
     */
    override fun getTypeClazz(): Class<CloudTVPushConnectionResultData> {
        return CloudTVPushConnectionResultData::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_CLOUD_TV_CONNECT_SUCCESS
    }
}
