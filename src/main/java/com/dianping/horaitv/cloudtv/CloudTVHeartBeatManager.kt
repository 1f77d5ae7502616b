/*
 * Polls the cloud heartbeat every 30 seconds on the main thread while beating is on, and records
 * the time of each successful answer as the last connection time. startHeartBeat and stopHeartBeat
 * share isBeating and one Handler; clearing the Handler's queue on each start keeps a single
 * polling chain even when a forced restart arrives mid-interval.
 */
package com.dianping.horaitv.cloudtv

import android.os.Handler
import android.os.Looper
import com.dianping.horaitv.cloudtv.inter.ICloudTVHeartBeat
import com.dianping.horaitv.cloudtv.inter.request.ICloudTVDeviceListCallback
import com.dianping.horaitv.cloudtv.model.QueueOrderListModel
import com.dianping.horaitv.cloudtv.request.CloudTVRequestManager
import com.dianping.horaitv.utils.debugLog

/**
 * 与云端连接后轮询心跳接口；每次成功返回都记作一次云端同步。
 */
class CloudTVHeartBeatManager : ICloudTVHeartBeat {

    private var isBeating = false
    private val handler = Handler(Looper.getMainLooper())
    private val INTERVAL_HEART_BEAT_TIMEMILLIS: Long = 30 * 1000 // 心跳轮询间隔

    override fun startHeartBeat(forceRestart: Boolean) {
        if (isBeating && !forceRestart) {
            return
        }
        debugLog(CloudTVHeartBeatManager::class.java, Constants.LOG_TAG_HEARTBEAT, "开启心跳。")
        isBeating = true
        handler.removeCallbacksAndMessages(null)
        handler.post(HeartBeatRunnable())
    }

    override fun stopHeartBeat() {
        debugLog(CloudTVHeartBeatManager::class.java, Constants.LOG_TAG_HEARTBEAT, "停止心跳。")
        isBeating = false
        handler.removeCallbacksAndMessages(null)
    }

    inner class HeartBeatRunnable : Runnable {
        override fun run() {
            // Guards a run that the Handler had already dequeued when stopHeartBeat cleared the
            // queue, so that run neither requests nor reschedules.
            if (!isBeating) {
                return
            }
            CloudTVRequestManager.requestHeartBeat(object : ICloudTVDeviceListCallback {
                override fun onSuccessGetList(tvOrderListModel: QueueOrderListModel?) {
                    CloudTVManager.updateConnectionTimeMillis(System.currentTimeMillis())
                }

                override fun onFail(message: String?) {
                    debugLog(CloudTVHeartBeatManager::class.java, Constants.LOG_TAG_HEARTBEAT, "心跳失败: $message")
                }
            })
            // The next beat is scheduled whether or not this request succeeds, so a failure only
            // logs and waits another 30 000 ms.
            handler.postDelayed(HeartBeatRunnable(), INTERVAL_HEART_BEAT_TIMEMILLIS)
        }
    }
}
