/*
 * Replaces the local TV config with a complete TVConfigInfo that the default dealMessage
 * deserializes from the cloud message.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.model.TVConfigInfo

/**
 * CloudTVConfigUpdateMessenger
 *
 */
class CloudTVConfigUpdateMessenger : ICloudTVMessenger<TVConfigInfo> {
    /**
     * 处理特定消息的实现方法
     */
    override fun dealResultData(data: TVConfigInfo) {
        data.let {
            // Nothing is merged with the existing config here; the whole deserialized object is
            // handed to updateTVConfig.
            TVConfigManager.getInstance().updateTVConfig(it)
        }
    }

    /**
     * 序列化json 时需要用到该类
     */
    override fun getTypeClazz(): Class<TVConfigInfo> {
        return TVConfigInfo::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return MessageCode.CODE_CONFIG_TV_CONFIG_CLOUD == messageCode
    }
}
