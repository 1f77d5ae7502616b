/*
 * Repeats a device-info report on the main thread every 40 seconds while looping is on and
 * CloudTVUtils.tvToken is still empty. Each run reschedules itself only when allowed, so once a
 * token appears or stopLoopReport runs, the chain ends until startLoopReport begins it again. A
 * successful report stops the heartbeat, and a failure waits for the next run.
 */
package com.dianping.horaitv.cloudtv

import android.os.Handler
import android.os.Looper
import com.dianping.horaitv.cloudtv.inter.ICloudTVReport
import com.dianping.horaitv.cloudtv.inter.request.ICloudTVRequestCallback
import com.dianping.horaitv.cloudtv.request.CloudTVRequestManager
import com.dianping.horaitv.cloudtv.util.CloudTVUtils
import com.dianping.horaitv.utils.debugLog

class CloudTVReportManager : ICloudTVReport {

    private var isLooping = false
    private val handler = Handler(Looper.getMainLooper())
    private val INTERVAL_REPORT_TIMEMILLIS: Long = 40 * 1000 // 上报接口轮询间隔


    override fun startLoopReport() {
        debugLog(CloudTVReportManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "开启report请求。")
        isLooping = true
        // Clears pending runs so repeated starts never leave two chains posting in parallel.
        handler.removeCallbacksAndMessages(null)
        handler.post(TVReportRunnable())
    }

    override fun stopLoopReport() {
        debugLog(CloudTVReportManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "停止report请求。")
        isLooping = false
        handler.removeCallbacksAndMessages(null)
    }

    private fun sendReportRequest() {
        CloudTVRequestManager.reportTVDeviceInfo(object : ICloudTVRequestCallback<Boolean> {
            override fun onSuccess(data: Boolean?) {
                //上报成功，停止心跳
                CloudTVManager.stopHeartBeat()
            }

            override fun onFail(failMsg: String?) {
            }
        })
    }

    inner class TVReportRunnable : Runnable {
        override fun run() {
            // The check comes before sending, so a run after the token is set sends nothing and
            // does not reschedule.
            if (isReportRequestAllowed()) {
                sendReportRequest()
                handler.postDelayed(
                    TVReportRunnable(),
                    INTERVAL_REPORT_TIMEMILLIS
                )
            }
        }
    }

    private fun isReportRequestAllowed(): Boolean {
        return isLooping && CloudTVUtils.tvToken.isNullOrEmpty()
    }
}
