/*
 * Default Retrofit callback for cloud TV calls whose body is wrapped in BaseCloudTVNetworkModel.
 * Both outcomes only write a debug log labelled with the implementer's getRequestName(), so
 * implementers override onResponse or onFailure to act on the result.
 */
package com.dianping.horaitv.cloudtv.request

import com.dianping.horaitv.cloudtv.CloudTVConstants
import com.dianping.horaitv.cloudtv.model.BaseCloudTVNetworkModel
import com.dianping.horaitv.utils.debugLog
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.Callback
import com.sankuai.meituan.retrofit2.Response

interface CloudTVRetrofitCallback<T> : Callback<BaseCloudTVNetworkModel<T>> {
    fun getRequestName(): String

    override fun onFailure(call: Call<BaseCloudTVNetworkModel<T>>?, t: Throwable?) {
        debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "${getRequestName()}接口失败. errorMsg: ${t?.message}")
    }

    override fun onResponse(
        call: Call<BaseCloudTVNetworkModel<T>>?,
        response: Response<BaseCloudTVNetworkModel<T>>?
    ) {
        // Safe calls let a null response or body be logged as null instead of throwing.
        debugLog(CloudTVRequestManager::class.java, CloudTVConstants.LOG_TAG_CLOUD_TV, "${getRequestName()}接口返回. code: ${response?.body()?.code}, msg:${response?.body()?.msg}, ${response?.body()?.data}")
    }

}
