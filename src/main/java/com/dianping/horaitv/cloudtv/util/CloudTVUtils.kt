/*
 * Collects the device and pairing details the cloud TV reports. The paired POS id, token and shop
 * id are persisted through SpUtil and mirrored in in-memory fields. Model, IP, Bluetooth MAC, name
 * and version are read from the system or helper classes. Getters fill a field from storage only
 * when it is null or empty. The save methods write storage only, and clearCloudTVCache empties
 * both the fields and storage.
 */
package com.dianping.horaitv.cloudtv.util

import android.os.Build
import com.dianping.horai.locallan.BluetoothUtils
import com.dianping.horai.locallan.connect.LocalLanLogUtils
import com.dianping.horaitv.cloudtv.CloudTVManager
import com.dianping.horaitv.cloudtv.model.data.CloudTVTemplateConfigData
import com.dianping.horaitv.horaibase.BaseApplication
import com.dianping.horaitv.utils.CommonUtils
import com.dianping.horaitv.utils.Environment
import com.dianping.horaitv.utils.SpUtil

object CloudTVUtils {
    const val KEY_POS_UUID = "key_pos_uuid"
    const val KEY_APP_TOKEN = "key_app_token"
    const val KEY_APP_SHOP_ID = "key_app_shop_id"
    /**
     * Held only in memory; clearCloudTVCache resets it to null.
     */
    public  var tvConfigData: CloudTVTemplateConfigData? = null

    /**
     * 云TV ID
     */
    fun getTVUUid(): String {
        return CloudTVManager.longTVUUID
    }
    /**
     * An empty string here means the value is not loaded yet, so the matching getter reads storage
     * again.
     */
    var tvToken: String? = ""
    var dpShopId: String? = ""
      var posUUid: String? = ""
    /**
     * 本机的蓝牙Mac地址
     */
    fun getTVMacAddress(): String? {
        return BluetoothUtils.getLocalBluetoothMac()
    }

    /**
     * 当前关联POS的ID
     */
    fun getPosUUID(): String? {
        // If storage also returns an empty string, the field stays empty and every later call
        // reads storage again.
        if(posUUid.isNullOrEmpty()){
            posUUid =  SpUtil.getString(BaseApplication.instance()?.applicationContext, KEY_POS_UUID, "")
        }
        return posUUid
    }


    /**
     * Pos辅屏展示的相关Token
     */
    fun getToken(): String? {
        if(tvToken.isNullOrEmpty()){
            tvToken =  SpUtil.getString(BaseApplication.instance()?.applicationContext, KEY_APP_TOKEN, "")
        }
        return tvToken
    }
    /**
     * 设备类型：华为、小米
     */
    fun getDeviceType(): String {
        return Build.MODEL
    }

    /**
     * 本机局域网ip地址
     */
    fun getIpAddress(): String {
        return CommonUtils.getLocalIp(BaseApplication.instance()?.applicationContext)
    }

    /**
     * TV 的ip地址，当前固定返回空字符串
     */
    fun getIPAddress(): String {
        return ""
    }

    /**
     * 设备名称
     */
    fun getDeviceName(): String? {
        return LocalLanLogUtils.getDeviceName()
    }

    /**
     * 应用版本号
     */
    fun getAppversion(): String {
        return Environment.versionName()

    }

    fun getDpShopIdStr(): String? {
        if(dpShopId.isNullOrEmpty()){
            dpShopId = SpUtil.getString(BaseApplication.instance()?.applicationContext, KEY_APP_SHOP_ID, "")
        }
        return dpShopId
    }



    /**
     * Writes storage only: if posUUid already holds a value, getPosUUID keeps returning it until
     * clearCloudTVCache empties the field; saveAppToken and saveAppShopId behave the same way.
     */
    fun savePosUUid(posUUId: String?) {
        val applicationContext = BaseApplication.instance()?.applicationContext
        SpUtil.putString(applicationContext, KEY_POS_UUID, posUUId)
    }

    fun saveAppToken(token:String?){
        val applicationContext = BaseApplication.instance()?.applicationContext
        SpUtil.putString(applicationContext, KEY_APP_TOKEN, token)
    }

    fun saveAppShopId(dpShopId:String?){
        val applicationContext = BaseApplication.instance()?.applicationContext
        SpUtil.putString(applicationContext, KEY_APP_SHOP_ID, dpShopId)
    }

    /**
     * Empties the fields first and then stores empty strings, so later getters go back to storage
     * and get empty values until new ones are saved.
     */
    fun clearCloudTVCache(){
        tvToken = ""
        dpShopId = ""
        posUUid = ""
        tvConfigData = null
        saveAppShopId("")
        saveAppToken("")
        savePosUUid("")
    }
}
