/*
 * Generic response envelope for cloud TV network calls: a status code, a message and a nullable
 * typed payload.
 */
package com.dianping.horaitv.cloudtv.model

import android.support.annotation.Keep

@Keep
open class BaseCloudTVNetworkModel<T> {
    var code: Int = 0
    var msg: String = ""
    var data: T? = null

    override fun toString(): String {
        return "BaseCloudTVNetworkModel(code=$code, msg='$msg', data=$data)"
    }
}
