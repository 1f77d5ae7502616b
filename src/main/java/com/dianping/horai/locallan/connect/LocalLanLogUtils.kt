/*
 * Sends one log message to several sinks: the code log on a background service, Logan, and the
 * platform log. debugLogInner appends the device id to the message, then picks the sinks by level.
 * At the error level it can also ask Logan to upload the log file named by today's yyyy-MM-dd date
 * string.
 */
package com.dianping.horai.locallan.connect

import com.dianping.codelog.NovaCodeLog
import com.dianping.horai.locallan.SingleBackService
import com.dianping.networklog.Logan
import com.dianping.util.Log
import com.meituan.diancan.nbconnect.controller.NBConnect
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object LocalLanLogUtils {

    /**
     * Runs on SingleBackService so the caller does not wait. The token must be a Class; otherwise
     * the cast throws and the catch drops only this code-log write.
     */
    private fun sendNovaCodeLogI(clazz: Any?, subTag: String?, s: String?) {
        SingleBackService.getInstance().handleEvent(Runnable {
            try {
                val log = "\n$s"
                Log.i(log)
                NovaCodeLog.i(clazz as Class<*>, subTag, log)
            } catch (ignore: Throwable) {
            }
        })
    }

    private fun sendNovaCodeLog(clazz: Any?, subTag: String?, s: String?) {
        SingleBackService.getInstance().handleEvent(Runnable {
            try {
                val log = "\n$s"
                Log.e(log)
                NovaCodeLog.e(clazz as Class<*>, subTag, log)
            } catch (ignore: Throwable) {
            }
        })
    }

    fun getDeviceName() = NBConnect.getInstance().config.deviceName

    fun debugLogInner(
        token: Any,
        logLevel: Int,
        tagString: String,
        message: String?,
        needUploadLogan: Boolean = false,
        deviceId: String? = null
    ) {
        // A null message stays null. Otherwise a line with the device id is appended, so "x" with
        // no id becomes "x" followed by a line reading [deviceId]: null.
        val logMessage = message?.plus(getLogEnvInfo(deviceId))
        // 0: debug, 1: error
        if (logLevel == 0) {
            sendNovaCodeLogI(token, tagString, logMessage)
            Logan.w(logMessage, 3)
            Log.d(tagString, logMessage ?: "")
        } else if (logLevel == 1) {
            sendNovaCodeLog(token, tagString, logMessage)
            Logan.w(logMessage, 3)
            Log.e(tagString, logMessage ?: "")
            // Upload is reachable only at level 1, and any level other than 0 or 1 writes nothing
            // at all.
            if (needUploadLogan) {
                uploadLogan(deviceId)
            }
        }
    }

    private fun uploadLogan(deviceId: String?) {
        val MAKE_UP_DAYS_ARRAY = arrayOf(getCurrentDate())
        Logan.s(MAKE_UP_DAYS_ARRAY, deviceId)
    }

    private fun getLogEnvInfo(deviceId: String?): String {
        return String.format("\n [deviceId]: %s", deviceId)
    }

    private fun getCurrentDate(): String {
        val date = Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return simpleDateFormat.format(date)
    }
}
