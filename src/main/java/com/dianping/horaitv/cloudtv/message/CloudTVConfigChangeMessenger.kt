/*
 * Applies a cloud screen config change to the local TV config. The mode text becomes an
 * orientation number and the font size is copied over. The modified config is then saved through
 * TVConfigManager.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.Constants
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.cloudtv.model.data.CloudTVTVConfigInfoData
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.utils.debugLog

/**
 * 云端屏幕配置变更消息
 *
 */
class CloudTVConfigChangeMessenger : ICloudTVMessenger<CloudTVTVConfigInfoData> {
    /**
     * 处理特定消息的实现方法
     */
    override fun dealResultData(data: CloudTVTVConfigInfoData) {
        debugLog(ICloudTVMessenger::class.java, Constants.LOG_TAG_CLOUD_TV_PUSH, "[3005]" + data.toString())
        // The current config object is edited in place and passed back to updateTVConfig, so
        // fields not set here keep their existing values.
        val nativeTvConfig = TVConfigManager.getInstance().tvConfig
        data.apply {
            // An unknown mode falls back to 0, the same as "横屏"; for example, "竖屏2" gives 2 and
            // any other text gives 0.
            val orientation = when (mode) {
                "横屏" -> 0
                "竖屏1" -> 1
                "竖屏2" -> 2
                else -> 0
            }
            nativeTvConfig.orientation = orientation
            nativeTvConfig.tableFontSize = fontSize
            TVConfigManager.getInstance().updateTVConfig(nativeTvConfig)

        }
    }

    /**
     * 序列化json 时需要用到该类
     */
    override fun getTypeClazz(): Class<CloudTVTVConfigInfoData> {
        return CloudTVTVConfigInfoData::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_CONFIG_TV_CONFIG
    }
}
