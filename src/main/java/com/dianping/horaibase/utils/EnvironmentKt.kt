/*
 * Gathers app and device details: the channel, the version, a user-agent string for MApi requests
 * and a device identifier. Each value is cached in a file-level variable after it is first
 * computed. The IMEI is also stored in a cache-directory file keyed by a device identity string,
 * so the phone is queried again only when that identity changes or the file is unusable.
 */
@file:JvmName("EnvironmentKt")

package com.dianping.horaibase.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.dianping.horaibase.BaseApplication
import com.dianping.horaibase.permission.PermissionCheckHelper
import com.dianping.util.AppUtils
import com.dianping.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset

/**
 * Lazily filled caches; an empty string means not computed yet, so a result that comes out empty
 * is recomputed on every call.
 */
private var packageInfo: PackageInfo? = null
private var appChannel: String = ""
private var mapiUserAgent: String = ""
private var imei: String = ""


fun Context.appChannel(): String? {
    // Only a non-null CHANNEL meta-data entry is cached; without one the function returns the
    // empty string and looks again next time.
    if (appChannel.isEmpty()) {
        val appInfo = packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val channel = appInfo?.metaData?.getString("CHANNEL")
        channel?.let {
            appChannel = it
        }
    }

    return appChannel
}

fun versionName() = pkgInfo()?.versionName

fun pkgInfo(): PackageInfo? {
    // Stays null, and is looked up again on the next call, while BaseApplication.instance() is
    // null.
    if (packageInfo == null) {
        packageInfo = BaseApplication.instance()?.packageManager?.getPackageInfo(BaseApplication.instance()?.packageName, 0)
    }
    return packageInfo
}

fun isEnvDebug(): Boolean {
    // Reports debug whenever the log level has been lowered below Int.MAX_VALUE.
    return Log.LEVEL < Int.MAX_VALUE
}

fun mapiUserAgent(): String {
    // Built once, in the form "MApi 1.1 (<package> 9.8.1 <channel> Pixel_7; Android 13)"; a
    // missing channel is written as null.
    if (mapiUserAgent.isEmpty()) {
        val sb = StringBuilder()
        sb.append("MApi 1.1 (")
        try {
            sb.append(BaseApplication.instance()?.packageManager?.getPackageInfo(BaseApplication.instance()?.packageName, 0)?.packageName)
            versionName()?.let { sb.append(" ").append(getVersionNum(it)) }
        } catch (ex: Exception) {
            // If the package lookup throws, a fixed package name and version are appended instead,
            // and the channel and device parts still follow.
            sb.append("com.dianping.").append("horai").append(" 1.0.0")
        }

        try {
            val channel = BaseApplication.instance()?.appChannel()
            if (channel != null) {
                sb.append(" ").append(channel)
            } else {
                sb.append(" null")
            }
            sb.append(" ").append(escapeSource(Build.MODEL))
            sb.append("; Android ").append(Build.VERSION.RELEASE).append(")")
            mapiUserAgent = sb.toString()
        } catch (ex: Exception) {
            // Replaces the whole string if the channel or device part throws.
            mapiUserAgent = "MApi 1.1 (com.dianping.horai 1.0.0 null null; Android ${Build.VERSION.RELEASE})"
        }

    }
    return mapiUserAgent
}

/**
 * Keeps the leading run of digits and dots in which each dot sits between two digits: "10.2.3b"
 * gives "10.2.3", "3." gives "3" and ".5" gives "".
 */
private fun getVersionNum(src: String): String {
    var i: Int = 0
    while (i < src.length) {
        val c = src[i]
        if (c in '0'..'9') {
            i++
        } else if (c == '.' && (i != 0 && i < src.length - 1 && src[i + 1] in '0'..'9')) {
            i++
        } else {
            break
        }
    }

    return src.substring(0, i)

}

/**
 * Keeps letters, digits and . _ - /, turns spaces into underscores and drops everything else, so
 * "Pixel 7 (Pro)" becomes "Pixel_7_Pro".
 */
private fun escapeSource(src: String): String {
    val sb = StringBuilder()
    for (c in src.toCharArray()) {
        if (c in 'a'..'z' || c in 'A'..'Z') {
            sb.append(c)
        } else if (c in '0'..'9') {
            sb.append(c)
        } else if (c == '.' || c == '_' || c == '-' || c == '/') {
            sb.append(c)
        } else if (c == ' ') {
            sb.append('_')
        }
    }
    return sb.toString()
}

fun imei(): String {
    if (imei.isEmpty()) {
        // The identity ties the cached IMEI to this OS release, model and brand; newlines are
        // replaced because the cache file uses them as separators.
        var identity = Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + Build.BRAND
        if (identity.length > 64) identity = identity.substring(0, 64)
        val iniIndex = identity.indexOf('\n')
        if (iniIndex >= 0) identity = identity.replace('\n', ' ')


        var cachedIdentity: String? = null
        var cachedImei: String? = null

        // The cache file holds the device identity and the IMEI, each followed by a newline
        try {
            val fis = FileInputStream(File(BaseApplication.instance()?.cacheDir, "cached_imei"))
            fis.use { fileInputStream ->
                val bytes = ByteArray(1024)
                fileInputStream.read(bytes)
                val confusedVarsValue = String(bytes, Charset.forName("UTF-8"))
                var n = 0
                var m =confusedVarsValue.indexOf('\n')
                // With no newline, indexOf returns -1 and substring throws, so both cached values
                // stay null; a missing second newline leaves only cachedImei null.
                cachedIdentity = confusedVarsValue.substring(0, m)
                try {
                    n = m + 1
                    m =confusedVarsValue.indexOf('\n', m + 1)
                    cachedImei = confusedVarsValue.substring(n, m)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // A cached IMEI is used only when it was stored under the same identity; otherwise the
        // phone is queried again.
        if (identity == cachedIdentity) {
            imei = if (cachedImei == null) "" else cachedImei as String
        } else {
            imei = ""
        }
        if (imei.isEmpty()) {
            try {
                BaseApplication.instance()?.let {
                    // The TelephonyManager is asked only when READ_PHONE_STATE is granted, and any
                    // exception in this block is swallowed.
                    if (PermissionCheckHelper.isPermissionGranted(it, android.Manifest.permission.READ_PHONE_STATE)) {
                        BaseApplication.instance()?.let {
                            val tm = it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            imei = tm.deviceId
                        }
                    }
                }

                if (imei.isNotEmpty()) {
                    // Values shorter than 8 characters, or made of one repeated character such as
                    // "11111111", are discarded.
                    if (imei.length < 8) {
                        imei = ""
                    } else {
                        val first = imei[0]
                        var allSame = true
                        for (i in 0 until imei.length) {
                            if (first != imei[i]) {
                                allSame = false
                                break
                            }
                        }
                        if (allSame) imei = ""
                    }
                }

            } catch (ignored: Exception) {

            }

            // A valid IMEI is written back with the current identity; if none was found, the cache
            // file is deleted so an old entry cannot match later.
            if (imei.isNotEmpty()) {
                try {
                    val fos = FileOutputStream(File(BaseApplication.instance()?.cacheDir, "cached_imei"))
                    fos.use { fileOutputStream ->
                        val sb = StringBuilder()
                        sb.append(identity).append('\n').append(imei).append('\n')
                        fos.write(sb.toString().toByteArray(Charset.forName("UTF-8")))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                File(BaseApplication.instance()?.cacheDir, "cached_imei").delete()
            }

        }

        // When every source fails, a fixed string is used, so imei is non-empty and later calls
        // return it without retrying.
        if (imei.isEmpty()) {
            imei = "00000000000000"
        }
    }

    return imei
}

/**
 * Unlike isEnvDebug, which checks the log level, this asks AppUtils about the application
 * instance.
 */
fun isDebug(): Boolean = AppUtils.isDebug(BaseApplication.instance())
