/*
 * Front for the cloud TV push channel. It owns one dispatcher, logs each incoming message and
 * forwards it there, and passes messenger registration and clearing to the same instance.
 * initCloudTV ignores its Context and only starts the report loop through CloudTVManager.
 */
package com.dianping.horaitv.cloudtv

import android.content.Context
import com.dianping.horaitv.cloudtv.inter.ICloudPushCommonInterface
import com.dianping.horaitv.cloudtv.inter.ICloudPushInterface
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.utils.debugLog

class CloudTVPushReceiver : ICloudPushInterface, ICloudPushCommonInterface {

    private val dispatcher = CloudTVPushMessageDispatcher()

    override fun initCloudTV(context: Context) {
        CloudTVManager.startLoopReport()
    }

    override fun dispatchPikeMessage(messageString: String?) {
        debugLog(
            CloudTVManager::class.java, Constants.LOG_TAG_CLOUD_TV_PUSH,
            "tv-queue_order message: $messageString"
        )
        dispatcher.dispatchCloudMessage(messageString)
    }

    override fun registerMessenger(messenger: ICloudTVMessenger<*>) {
        dispatcher.registerMessenger(messenger)
    }

    fun removeAllListener() {
        dispatcher.removeAllListener()
    }
}
