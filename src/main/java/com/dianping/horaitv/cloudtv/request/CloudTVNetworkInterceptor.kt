/*
 * Adds a cookie header built from the stored token and uuid, plus a fixed enter-channel header, to
 * each request that passes through this interceptor. If neither value is set, the request goes on
 * unchanged. If the chain is null, a placeholder response is returned instead: it has code -1, an
 * empty header list, a null body and an empty url.
 */
package com.dianping.horaitv.cloudtv.request

import android.text.TextUtils
import com.dianping.horaitv.cloudtv.util.CloudTVUtils
import com.dianping.horaitv.horaibase.UUidManager
import com.sankuai.meituan.retrofit2.Header
import com.sankuai.meituan.retrofit2.Interceptor
import com.sankuai.meituan.retrofit2.ResponseBody
import com.sankuai.meituan.retrofit2.raw.RawResponse

class CloudTVNetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): RawResponse {
        val token = CloudTVUtils.getToken()
        val uuid = UUidManager.getUUid()

        // Pieces are joined with ';' only when both are present. For example, token abc and uuid
        // u1 give "token=abc;uuid=u1", and uuid u1 alone gives "uuid=u1".
        val cookies = StringBuilder()
        if (!TextUtils.isEmpty(token)) {
            cookies.append("token=").append(token)
        }
        if (!TextUtils.isEmpty(uuid)) {
            if (cookies.isNotEmpty()) {
                cookies.append(";")
            }
            cookies.append("uuid=").append(uuid)
        }
        val cookieStr = cookies.toString()
        val response = chain?.run {
            when {
                // With no cookie, the enter-channel header is also left off, so both headers are
                // added together or not at all.
                TextUtils.isEmpty(cookieStr) -> chain.proceed(chain.request())
                else -> {
                    chain.request().newBuilder().run {
                        addHeader("cookie", cookieStr)
                        addHeader("enter-channel", "3")
                        chain.proceed(build())
                    }
                }
            }
        } ?: object : RawResponse {
            override fun headers(): MutableList<Header> {
                return ArrayList()
            }

            override fun code(): Int {
                return -1
            }

            override fun reason(): String {
                return "chain is null"
            }

            override fun body(): ResponseBody? {
                return null
            }

            override fun url(): String {
                return ""
            }
        }
        return response
    }

}
