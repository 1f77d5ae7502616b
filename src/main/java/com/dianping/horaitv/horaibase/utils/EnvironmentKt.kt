/*
 * Supplies app and device details: the manifest channel, the package version, a MApi user-agent
 * string and a device id. Each value is computed on first successful use and kept in a file-level
 * variable. pkgInfo and mapiUserAgent depend on BaseApplication.instance() being set. The device
 * id is also saved in a cache file together with build details, and it is read from the phone only
 * when that cache is missing or was written under different build details.
 */
@file:JvmName("EnvironmentKt")

package com.dianping.horaitv.horaibase.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.dianping.horaitv.horaibase.BaseApplication
import com.dianping.horaitv.horaibase.permission.PermissionCheckHelper
import com.dianping.util.AppUtils
import com.dianping.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset

/*
   获取配置的渠道号
*/
private var appChannel = ""

/**
 * CHANNEL meta-data is cached once found; if the key is absent, the lookup repeats on each call.
 * The function never returns null despite its type.
 */
fun Context.appChannel(): String? {
    if (TextUtils.isEmpty(appChannel)) {
        packageManager?.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA)?.metaData?.getString(
                "CHANNEL")?.let { appChannel = it }
    }
    return appChannel
}

/*
  得到versionName
 */
@Throws(PackageManager.NameNotFoundException::class)
fun versionName(): String? {

    return pkgInfo()?.let {
        it.versionName
    }
}

private var packageInfo: PackageInfo? = null
@Throws(PackageManager.NameNotFoundException::class)
fun pkgInfo(): PackageInfo? {
    // A null result, as when BaseApplication.instance() is null, is not cached and is retried on
    // the next call; NameNotFoundException reaches the caller.
    if (packageInfo == null) {
        packageInfo = BaseApplication.instance()?.packageManager?.getPackageInfo(
                BaseApplication.instance()!!.packageName,
                0)
    }
    return packageInfo
}

fun isEnvDebug(): Boolean {
    return Log.LEVEL < Integer.MAX_VALUE
}

private var mapiUserAgent = ""

fun mapiUserAgent(): String {
    // Built once per process, in the form MApi 1.1 (package version channel model; Android
    // release), e.g. MApi 1.1 (com.sample.app 2.3.1 store Pixel_4; Android 11); a missing channel
    // appears as the word null.
    if (TextUtils.isEmpty(mapiUserAgent)) {
        val uaBuilder = StringBuilder()
        uaBuilder.append("MApi 1.1").append(" ").append("(")
        try {

            val pkgInfo = BaseApplication.instance()?.let { instance ->
                instance.packageManager?.let {
                    it.getPackageInfo(BaseApplication.instance()!!.packageName, 0)
                }
            }
            uaBuilder.append(pkgInfo?.packageName)

            versionName()?.let { uaBuilder.append(" ").append(getVersionNum(it)) }
        } catch (e: Exception) {
            uaBuilder.append("com.dianping.").append("horai").append(" ").append("1.0.0")
        }

        try {
            val channel: String? = BaseApplication.instance()?.appChannel()

            if (channel != null) {
                uaBuilder.append(" ").append(channel)
            } else {
                uaBuilder.append(" ").append("null")
            }
            uaBuilder.append(" ").append(escapeSource(Build.MODEL))
                    .append(
                            "; Android ")
                    .append(
                            Build.VERSION.RELEASE)
                    .append(
                            ")")
            mapiUserAgent = uaBuilder.toString()
        } catch (e: Exception) {
            // A failure here discards everything built so far and uses a fixed string that keeps
            // only the Android release.
            mapiUserAgent = "MApi 1.1 (com.dianping." + "horai" + " 1.0.0" + " null null;" + " Android " + Build.VERSION.RELEASE + ")"
        }

    }
    return mapiUserAgent
}

/**
 * Keeps the leading run of digits and dots, counting a dot only if it is not first and a digit
 * follows it: 1.2.3-beta gives 1.2.3, 1.2. gives 1.2, and .5 gives an empty string.
 */
private fun getVersionNum(src: String): String {
    var i = 0
    while (i < src.length) {
        val c = src[i]
        if ((c in '0'..'9').not()) {
            if (c == '.') {
                if (i == 0 || i >= src.length - 1) {
                    break
                }
                val n = src[i + 1]
                if ((n in '0'..'9').not()) {
                    break
                }
            } else {
                break
            }
        }
        ++i
    }

    return src.substring(0, i)
}

/**
 * Keeps ASCII letters, digits and the characters . _ - /, turns spaces into underscores and drops
 * everything else, so Pixel 4 (XL) becomes Pixel_4_XL.
 */
private fun escapeSource(src: String): String {
    val sb = StringBuilder()
    for (c in src) {
        if (c in 'a'..'z') {
            sb.append(c)
        } else if (c in 'A'..'Z') {
            sb.append(c)
        } else if (c in '0'..'9') {
            sb.append(c)
        } else {
            when (c) {
                '.', '_', '-', '/' -> sb.append(c)
                ' ' -> sb.append('_')
            }
        }
    }
    return sb.toString()
}

private var imei = ""

/**
 * 提供IMEI抓取的机制
 *
 * 在有权限的时候，尽量在内存和cache里记一下，以保证可以存活很久
 */
@SuppressLint("MissingPermission")
fun imei(): String {
    // Lookup order: memory first, then the cache file if it was written for the same build
    // details, then TelephonyManager when READ_PHONE_STATE is granted, then a fixed fallback.
    if (TextUtils.isEmpty(imei)) {
        var buildInfo = "${Build.VERSION.RELEASE};${Build.MODEL};${Build.BRAND}"
        // Build details are capped at 64 characters and kept on one line because the cache file
        // separates its fields with newlines.
        if (buildInfo.length > 64) {
            buildInfo = buildInfo.substring(0, 64)
        }
        if (buildInfo.indexOf('\n') >= 0) {
            buildInfo = buildInfo.replace('\n', ' ')
        }
        var recentBuildInfo: String? = null
        var recentIMEI: String? = null
        try {
            var cachedInfoFile = File(BaseApplication.instance()?.cacheDir, "cached_imei")
            val data = ByteArray(1024)
            FileInputStream(cachedInfoFile).use {
                //TODO 此处可能预计只会读取 小于1024的数据，与实际不太符合。
                it.read(data)
            }
            var dataStr = String(data, Charset.forName("UTF-8"))

            val firstNewline = dataStr.indexOf('\n')
            // Without a newline, indexOf gives -1 and substring throws; the outer catch then
            // leaves both cached values null, just as for a missing file.
            recentBuildInfo = dataStr.substring(0, firstNewline)
            try {
                // The id ends at the second newline, so the zero-filled rest of the buffer is left
                // out.
                recentIMEI = dataStr.substring(firstNewline + 1, dataStr.indexOf('\n', firstNewline + 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (buildInfo == recentBuildInfo) {
            imei = recentIMEI ?: ""
        } else {
            imei = ""
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                if (PermissionCheckHelper.isPermissionGranted(
                                BaseApplication.instance()!!, Manifest.permission.READ_PHONE_STATE)) {
                    imei = BaseApplication.instance()!!.run {
                        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                    }
                }
                if (!TextUtils.isEmpty(imei)) {
                    // 全部由同一字符组成的IMEI视为无效
                    if (imei.length >= 8) {
                        val first = imei[0]
                        var ok = true
                        for (i in imei.indices) {
                            if (first != imei[i]) {
                                ok = false
                                break
                            }
                        }
                        if (ok) {
                            // make it empty
                            imei = ""
                        }
                    } else {
                        // Ids shorter than 8 characters are rejected too.
                        imei = ""
                    }
                }
            } catch (e: Exception) {
            }
            if (!TextUtils.isEmpty(imei)) {
                try {
                    val stream = FileOutputStream(
                            File(BaseApplication.instance()?.cacheDir,
                                    "cached_imei"))
                    var str = "$buildInfo\n$imei\n"
                    try {
                        stream.write(str.toByteArray(Charset.forName("UTF-8")))
                    } finally {
                        // 最起码总是要关的
                        stream.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // With no valid id, the cache file is removed so the next process starts without
                // it.
                File(BaseApplication.instance()?.cacheDir, "cached_imei").delete()
            }
        }
        if (TextUtils.isEmpty(imei)) {
            // The fallback stays in memory, so later calls skip the lookup even if permission is
            // granted afterwards.
            imei = "00000000000000"
        }
    }
    return imei
}

fun isDebug(): Boolean {
    // Checks the application's debug flag through AppUtils, unlike isEnvDebug, which looks at
    // Log.LEVEL.
    return AppUtils.isDebug(BaseApplication.instance())
}
