package com.dianping.horaitv.cloudtv.request

import com.dianping.horaitv.cloudtv.model.BaseCloudTVNetworkModel
import com.dianping.horaitv.cloudtv.model.QueueOrderListModel
import com.dianping.horaitv.cloudtv.model.data.CloudTVPosConnectResultData
import com.dianping.horaitv.cloudtv.model.param.CloudTVReportParam
import com.dianping.horaitv.cloudtv.model.param.ConnectParam
import com.dianping.horaitv.cloudtv.model.param.QueryListParam
import com.dianping.horaitv.cloudtv.model.param.SendMessageParam
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.http.Body
import com.sankuai.meituan.retrofit2.http.POST

/**
 *  cloudTVRequest 接口
 */
interface ICloudTVRequestInterface {
    /**
     * 心跳轮询，查询排队订单
     */
    @POST("/cloud/queue/order/query")
    fun heartBeatLoop(@Body param : QueryListParam): Call<BaseCloudTVNetworkModel<QueueOrderListModel>>


    /**
     * 上报tv信息
     */
    @POST("/cloud/queue/tv/reportInfo")
    fun reportCloudTVInfo(@Body param : CloudTVReportParam): Call<BaseCloudTVNetworkModel<Boolean>>

    /**
     * 发送消息
     */
    @POST("/cloud/queue/tv/sendMessage")
    fun sendMessageToTV(@Body param: SendMessageParam): Call<BaseCloudTVNetworkModel<Boolean>>

    /**
     * 发送TV连接信息
     */
    @POST("/cloud/queue/tv/connect")
    fun disConnectTV(@Body param: ConnectParam): Call<BaseCloudTVNetworkModel<CloudTVPosConnectResultData>>


}
