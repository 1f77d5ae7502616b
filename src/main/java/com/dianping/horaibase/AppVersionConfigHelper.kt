/*
 * Process-wide mutable version-upgrade settings kept in a singleton; every field starts empty,
 * zero or false, and nothing here fills or validates them.
 */
package com.dianping.horaibase

object AppVersionConfigHelper {
    /** 最新版本code  */
    var versionCode: Int = 0

    /** 最新版本name  */
    var versionName: String = ""

    /** 强制更新的version  */
    var expiredVersionCode: Int = 0

    /** 版本升级描述  */
    var versionNote: String = ""

    /** 版本升级下载地址  */
    var downloadUrl: String = ""

    /** sha1值  */
    var downloadFileSha1: String = ""


    /** 是否强制更新  */
    var forceUpdate = false
}
