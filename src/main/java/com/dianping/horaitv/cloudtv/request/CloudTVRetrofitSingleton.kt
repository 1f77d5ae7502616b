/*
 * Holds one shared Retrofit client, built on first access to the object, using the system property
 * horai.cloud.baseurl when set and BASE_URL otherwise.
 */
package com.dianping.horaitv.cloudtv.request

import com.sankuai.meituan.retrofit2.Retrofit

/**
 * 针对项目中Retrofit创建统一的进行单例处理。这个Retrofit 将会对cloudTVRequest 接口提供访问
 *
 */

object CloudTVRetrofitSingleton {
    const val BASE_URL = "https://queue.example/"
    const val TEST_URL = "https://queue.test.example/"
    val retrofit: Retrofit? = CloudTVRetrofitRequest().getRetrofitInstance(System.getProperty("horai.cloud.baseurl", BASE_URL))
}
