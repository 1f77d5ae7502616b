/*
 * Top-level wrappers that fix the level passed to LocalLanLogUtils.debugLogInner: 0 for debugLog
 * and 1 for both errorLog overloads. The JvmName gives Java callers the class LocalLanLogUtilsKt.
 */
@file:JvmName("LocalLanLogUtilsKt")

package com.dianping.horai.locallan.connect

/**
 * 以debug日志保存logan
 */
fun debugLog(
    token: Any,
    tag: String,
    message: String?,
    deviceId: String? = null
) {
    LocalLanLogUtils.debugLogInner(
        token,
        0,
        tag,
        message,
        false,
        deviceId
    )
}

/**
 *
 * 以error日志保存logan
 */
fun errorLog(
    token: Any,
    tag: String,
    message: String?,
    deviceId: String? = null
) {
    // Never requests an upload; only the overload with needUploadLogan can.
    LocalLanLogUtils.debugLogInner(
        token,
        1,
        tag,
        message,
        false,
        deviceId
    )
}

/**
 *
 * 以error日志保存logan
 *
 *  @param needUploadLogan true的情况为需要发起后台请求上报日志，用在少数紧急问题的情况上报日志，平时尽量false
 */
fun errorLog(
    token: Any,
    tag: String,
    message: String,
    needUploadLogan: Boolean = false,
    deviceId: String? = null
) {
    LocalLanLogUtils.debugLogInner(
        token,
        1,
        tag,
        message,
        needUploadLogan,
        deviceId
    )
}
