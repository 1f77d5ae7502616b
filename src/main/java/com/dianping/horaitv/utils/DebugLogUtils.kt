/*
 * Sends debug and error messages to several log sinks at once: the remote code log, the local
 * Logan log and Timber. debugLogInner appends the device id and shop id to each non-null message
 * and picks the sinks by level. Level 0 writes info entries, level 1 writes error entries and can
 * start a Logan upload, and any other level writes nothing. Remote code-log calls are passed to
 * SingleBackService.getInstance().handleEvent, and their failures are swallowed.
 */
package com.dianping.horaitv.utils

import com.dianping.codelog.NovaCodeLog
import com.dianping.horaitv.datasource.TVConfigManager
import com.dianping.horaitv.horaibase.UUidManager
import com.dianping.networklog.Logan
import com.dianping.util.Log
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DebugLogUtils {
    fun debugLogInner(token:Any,logLevel : Int, tagString : String, message : String? ,needUploadLogan:Boolean=false ){

        //非空安全处理
        val logMessage = if(message == null){
              message
        } else message + getLogEnvInfo()

        when(logLevel){
            0 ->{
                sendNovaCodeLogI(token,tagString,logMessage)
                Logan.w(logMessage,3)
               Timber.tag(tagString).d(logMessage)
            }
            1 ->{
                sendNovaCodeLog(token,tagString,logMessage)
                Logan.w(logMessage,3)
                Timber.tag(tagString).e(logMessage)
                if (needUploadLogan){
                    uploadLogan()
                }
            }
            else ->{
            }
        }
    }

     /**
      * Uploads Logan entries for today's date, keyed by the shop id when one is set and by the
      * device UUID otherwise.
      */
     fun uploadLogan() {
         if(TVConfigManager.getInstance().shopId.isNullOrEmpty()){
             Logan.s(arrayOf(getCurrentDate()), UUidManager.getUUid())
         }else{
             Logan.s(arrayOf(getCurrentDate()), TVConfigManager.getInstance().shopId)
         }
     }

    /**
     * Builds a two-line suffix. For example, UUID "abc" and a null shop id give "\n [deviceId]:
     * abc\n[ShopId]: null", because %s prints null as "null".
     */
    private fun getLogEnvInfo():String{
        var logMessage = ""
        logMessage += java.lang.String.format("\n [deviceId]: %s", UUidManager.getUUid())
        logMessage += java.lang.String.format("\n[ShopId]: %s", TVConfigManager.getInstance().shopId)

        return logMessage
    }

    /**
     * Gives today's date in year-month-day form, in the device's default locale.
     */
    private fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    private fun sendNovaCodeLogI(clazz : Any, sub : String,message: String?){
        SingleBackService.getInstance().handleEvent {
            try {
                // String concatenation turns a null message into "\nnull".
                val msg="\n" + message
                Log.i(msg)
                // If token is not a Class, this cast throws after Log.i has already run, and the
                // catch below drops only the remote entry.
                NovaCodeLog.i((clazz as Class<*>), sub, msg)
            } catch (ignored : Throwable) {
            }
        }
    }

    private fun sendNovaCodeLog(clazz : Any, sub : String, message: String?){
        SingleBackService.getInstance().handleEvent {
            try {
                val msg="\n" + message
                Log.e(msg)
                NovaCodeLog.e((clazz as Class<*>), sub, msg)
            } catch (ignored : Throwable) {
            }
        }
    }

}
