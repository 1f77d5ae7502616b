/*
 * Supplies environment values to the KNB web container: a fixed webview URI, the shop ID as user
 * ID, the device ID, the EPassport token and the UUID, read via the BaseApplication singleton or
 * helpers. Location, city, fingerprint, app ID and perf token return constants.
 */
package com.dianping.horaibase.web

import com.dianping.horaibase.BaseApplication
import com.dianping.horaibase.utils.imei
import com.meituan.epassport.EPassportSDK
import com.meituan.uuid.GetUUID
import com.sankuai.meituan.android.knb.KNBWebManager

class HoraiWebEnvionment: KNBWebManager.IEnvironment {
    override fun getPerfToken(): String {
        return ""
    }

    override fun getKNBAppId(): String {
        return ""
    }

    override fun getWebviewUri(): String {
      return "horai"
    }

    override fun getUserId(): String {
        // Throws if BaseApplication.instance() is null; the token and UUID getters share this !!.
        return BaseApplication.instance()!!.shopId
    }

    override fun getDeviceId(): String {
        return imei()
    }

    override fun getUserToken(): String {

     return   EPassportSDK.getInstance().getToken(BaseApplication.instance()!!)
    }

    override fun getUUID(): String {
       return GetUUID.getInstance().getUUID(BaseApplication.instance()!!)
    }

    override fun getLat(): String {
        return  ""
    }

    override fun getLng(): String {
        return  ""
    }

    override fun getLocateCityName(): String {
        return  ""
    }

    override fun getLocateCityId(): String {
        return  ""
    }

    override fun getCityName(): String {
        return  ""
    }

    override fun getCityId(): String {
        return  ""
    }

    override fun getFingerprint(): String {
        return ""
    }

}
