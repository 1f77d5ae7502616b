/*
 * Tears down the cloud link when a message with code 1102 arrives. The heartbeat stops, default
 * loop reporting resumes and cached cloud data is cleared. Receivers are notified and the current
 * queue list is set to null.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horaitv.cloudtv.CloudTVManager
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.cloudtv.util.CloudTVUtils
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.utils.debugLog

/**
 * 关闭云连接
 *
 */
class CloudTVDisConnectMessenger : ICloudTVMessenger<String> {

    /**
     * 处理特定消息的实现方法
     */
    override fun dealMessage(pushJObjectString: String?) {
        // The payload is never read, so even a null message string reaches the teardown.
        this.dealResultData("")
    }

    /**
     * Steps run in the written order. The timestamp is reset to zero, which ConnectionManager
     * treats as never synced.
     */
    override fun dealResultData(data: String) {
        debugLog(CloudTVDisConnectMessenger::class.java, "tv_disconnect", "tv断开连接成功")
        //关闭心跳返回
        CloudTVManager.stopHeartBeat()
        //开启默认的上传轮循
        CloudTVManager.startLoopReport()
        //清理缓存数据
        CloudTVUtils.clearCloudTVCache()

        //通知callback，现在链接已断开
        QueueDataReceiver.getInstance().notifyDisConnect()

        //清理时间戳
        CloudTVManager.updateConnectionTimeMillis(0)

        //更新外部根数据源
        QueueDataSource.getInstance().updateCurrentList(null)
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }


    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == 1102
    }
}
