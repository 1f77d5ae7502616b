/*
 * Builds a Retrofit client for the given base URL that runs every call through
 * CloudTVNetworkInterceptor and decodes JSON bodies with Gson; each call returns a new instance.
 */
package com.dianping.horaitv.cloudtv.request

import com.sankuai.meituan.retrofit2.Retrofit
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory

/**
 *
 * Retrofit实例的创建类
 *
 */
class CloudTVRetrofitRequest {
    fun getRetrofitInstance(baseUrl: String?): Retrofit? {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory("oknv")
            .addInterceptor(CloudTVNetworkInterceptor())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }


}
