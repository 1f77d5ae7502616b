/*
 * Sends the cloud TV requests through the shared Retrofit instance and hands the results to the
 * caller's callbacks. These are a message to the POS, a device info report, a disconnect and a
 * heartbeat. Each method builds its parameter object from CloudTVUtils values when it runs,
 * creates the service interface and enqueues the call, so results arrive later through callbacks.
 * If CloudTVRetrofitSingleton.retrofit is null, the safe calls skip the request and no callback
 * runs. A disconnect also clears the cached cloud TV state, and when a response arrives it
 * restarts loop reporting through CloudTVManager.
 */
package com.dianping.horaitv.cloudtv.request

import com.dianping.horaitv.cloudtv.CloudTVConstants
import com.dianping.horaitv.cloudtv.CloudTVManager
import com.dianping.horaitv.cloudtv.inter.request.ICloudTVDeviceListCallback
import com.dianping.horaitv.cloudtv.inter.request.ICloudTVDisConnectCallback
import com.dianping.horaitv.cloudtv.inter.request.ICloudTVRequestCallback
import com.dianping.horaitv.cloudtv.model.BaseCloudTVNetworkModel
import com.dianping.horaitv.cloudtv.model.QueueOrderListModel
import com.dianping.horaitv.cloudtv.model.data.CloudTVPosConnectResultData
import com.dianping.horaitv.cloudtv.model.param.CloudTVReportParam
import com.dianping.horaitv.cloudtv.model.param.ConnectParam
import com.dianping.horaitv.cloudtv.model.param.QueryListParam
import com.dianping.horaitv.cloudtv.model.param.SendMessageParam
import com.dianping.horaitv.cloudtv.util.CloudTVUtils
import com.dianping.horaitv.utils.debugLog
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Callback
import com.sankuai.meituan.retrofit2.Response

object CloudTVRequestManager {

    /**
     * Success here means only that a response arrived. The Boolean passed on is the body's data,
     * which may be null, and the body's code is not checked.
     */
    fun sendMessageToPos(dataStr: String?, callback: ICloudTVRequestCallback<Boolean>?) {
        // The shop id and POS UUID are read when this method runs, and the number is passed to
        // SendMessageParam as it stands.
        CloudTVRetrofitSingleton.retrofit?.create(ICloudTVRequestInterface::class.java)?.sendMessageToTV(SendMessageParam(CloudTVUtils.getDpShopIdStr(), CloudTVUtils.getPosUUID(), 99, dataStr))?.enqueue(object : CloudTVRetrofitCallback<Boolean> {

            // Supplies the request name that the CloudTVRetrofitCallback base asks for.
            override fun getRequestName(): String {
                return "\u53d1\u9001\u6d88\u606f\u7ed9Pos"
            }

            override fun onResponse(call: Call<BaseCloudTVNetworkModel<Boolean>>?, response: Response<BaseCloudTVNetworkModel<Boolean>>?) {
                super.onResponse(call, response)
                debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "sendMessageToPos -> success. ")
                callback?.onSuccess(response?.body()?.data)
            }

            override fun onFailure(call: Call<BaseCloudTVNetworkModel<Boolean>>?, t: Throwable?) {
                super.onFailure(call, t)
                debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "sendMessageToPos -> failure.")
                callback?.onFail(t?.message)
            }
        })
    }


    /**
     * 上报TV端设备信息
     */
    fun reportTVDeviceInfo(listener: ICloudTVRequestCallback<Boolean>? = null) {
        // Device fields are captured into this object once, and the same object is logged on
        // success.
        val reportInfo = CloudTVReportParam(CloudTVUtils.getTVMacAddress(), CloudTVUtils.getTVUUid(),
                CloudTVUtils.getDeviceType(), CloudTVUtils.getDeviceName(), CloudTVUtils.getIPAddress(),
                CloudTVUtils.getAppversion())

        CloudTVRetrofitSingleton.retrofit?.create(ICloudTVRequestInterface::class.java)?.reportCloudTVInfo(reportInfo)?.enqueue(object : Callback<BaseCloudTVNetworkModel<Boolean>> {

            override fun onResponse(call: Call<BaseCloudTVNetworkModel<Boolean>>?, response: Response<BaseCloudTVNetworkModel<Boolean>>?) {
                // Success is judged by the HTTP status alone, and the listener gets true whatever
                // the body holds. For any other status, neither listener method is called.
                response?.takeIf { it.isSuccessful }?.let {
                    listener?.onSuccess(true)
                    debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV_PUSH, "\u4e0a\u62a5TV\u7aef\u8bbe\u5907\u4fe1\u606f! $reportInfo")
                    debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV_PUSH, "\u4e0a\u62a5TV\u7aef\u8bbe\u5907\u4fe1\u606f\u6210\u529f! ${it.body()}")
                }
            }

            override fun onFailure(call: Call<BaseCloudTVNetworkModel<Boolean>>?, t: Throwable?) {
                // The message goes through a string template, so a null throwable message reaches
                // the listener as the text "null".
                listener?.onFail("${t?.message}")
                debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV_PUSH, "\u4e0a\u62a5TV\u7aef\u8bbe\u5907\u4fe1\u606f\u5931\u8d25! ${t?.message}")
            }
        })
    }


    /**
     * TV断开连接
     */
    fun disConnectTV(callback: ICloudTVDisConnectCallback?) {
        // Sent with isConnect = false together with the device identity and the token, all read
        // when this method runs.
        CloudTVRetrofitSingleton.retrofit?.create(ICloudTVRequestInterface::class.java)?.disConnectTV(ConnectParam(isConnect = false,
                macAddress = CloudTVUtils.getTVMacAddress(), unionId = CloudTVUtils.getTVUUid(),
                dpShopId = CloudTVUtils.getDpShopIdStr(), token = CloudTVUtils.getToken(),
                ipAddress = CloudTVUtils.getIPAddress(), deviceName = CloudTVUtils.getDeviceName()))?.enqueue(object : CloudTVRetrofitCallback<CloudTVPosConnectResultData> {

            override fun getRequestName(): String {
                return "TV\u65ad\u5f00\u8fde\u63a5"
            }

            override fun onResponse(call: Call<BaseCloudTVNetworkModel<CloudTVPosConnectResultData>>?, response: Response<BaseCloudTVNetworkModel<CloudTVPosConnectResultData>>?) {
                super.onResponse(call, response)
                // Only data.success == true counts as success. A null body or null data goes to
                // onFailDisConnect with the body's msg, which may itself be null.
                if (response?.body()?.data?.success == true) {
                    callback?.onDisConnectSuccess()
                } else {
                    callback?.onFailDisConnect(response?.body()?.msg)
                }
                // The cache is cleared whatever the server answers. Loop reporting is restarted
                // only on this response path.
                CloudTVUtils.clearCloudTVCache()
                CloudTVManager.startLoopReport()
            }

            override fun onFailure(call: Call<BaseCloudTVNetworkModel<CloudTVPosConnectResultData>>?, t: Throwable?) {
                super.onFailure(call, t)
                callback?.onFailDisConnect(t?.message)
                // On a transport failure the cache is still cleared, but loop reporting is not
                // restarted here.
                CloudTVUtils.clearCloudTVCache()
            }
        })
    }


    /**
     * 请求HeartBeatLoop
     */
    fun requestHeartBeat(callback: ICloudTVDeviceListCallback?) {

        // Only the shop id is sent with the heartbeat.
        CloudTVRetrofitSingleton.retrofit?.create(ICloudTVRequestInterface::class.java)?.heartBeatLoop(QueryListParam(dpShopId = CloudTVUtils.getDpShopIdStr()))?.enqueue(object : CloudTVRetrofitCallback<QueueOrderListModel> {

            override fun getRequestName(): String {
                return "\u5fc3\u8df3\u8bf7\u6c42"
            }

            // Unlike the other CloudTVRetrofitCallback handlers in this object, this one does not
            // call super.onResponse.
            override fun onResponse(call: Call<BaseCloudTVNetworkModel<QueueOrderListModel>>?, response: Response<BaseCloudTVNetworkModel<QueueOrderListModel>>?) {
                debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "\u4e91\u7aefTV\u5fc3\u8df3\u63a5\u53e3\u8fd4\u56de. code: ${response?.body()?.code}, msg: ${response?.body()?.msg}")
                when {
                    // This checks the code inside the body, not the HTTP status. For example, HTTP
                    // 200 with body code 500 goes to onFail with the body's msg, and a null body
                    // also goes to onFail, with null.
                    response?.body()?.code == 200 -> {
                        // data may still be null even when the code is 200.
                        callback?.onSuccessGetList(response.body()?.data)
                    }
                    else -> {
                        callback?.onFail(response?.body()?.msg)
                    }
                }
            }

            // super.onFailure is not called here either, and the throwable's message, possibly
            // null, is passed to onFail.
            override fun onFailure(call: Call<BaseCloudTVNetworkModel<QueueOrderListModel>>?, t: Throwable?) {
                debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "\u4e91\u7aefTV\u5fc3\u8df3\u63a5\u53e3\u5931\u8d25. errorMsg: ${t?.message}")
                callback?.onFail(t?.message)
            }
        })
    }

}
