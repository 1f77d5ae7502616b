/*
 * Tracks the cloud link as one sync timestamp and builds the connect message for the POS.
 * updateConnectionTimeMillis stores the time. hasStartSync and hasSyncCloudData read that time
 * together with the stored POS UUID.
 */
package com.dianping.horaitv.cloudtv

import android.text.TextUtils

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVConnection
import com.dianping.horaitv.cloudtv.inter.request.ICloudTVRequestCallback
import com.dianping.horaitv.cloudtv.request.CloudTVRequestManager
import com.dianping.horaitv.cloudtv.util.CloudTVUtils

import org.json.JSONObject

class ConnectionManager : ICloudTVConnection {

    /**
     * Zero means no sync has been recorded yet, and then both status checks return false.
     */
    private var lastCloudSyncTimeMillis: Long = 0

    private fun getMessage(): String {
        // The message JSON carries the cloud TV connect code, with the long TV UUID as its data.
        val jObject = JSONObject()
        jObject.put("code", MessageCode.CODE_CONNECT_CLOUD_TV)
        jObject.put("data", CloudTVManager.longTVUUID)
        return jObject.toString()
    }

    override fun sendConnectMessage2Pos(callBack: ICloudTVRequestCallback<Boolean>?) {
        CloudTVRequestManager.sendMessageToPos(getMessage(), callBack)
    }

    override fun updateConnectionTimeMillis(updateTimeMillis: Long) {
        lastCloudSyncTimeMillis = updateTimeMillis
    }


    override fun hasSyncCloudData(): Boolean {
        // True only within 120000 ms (two minutes) of the last update. If the last update was at
        // 1,000,000, this is true at 1,120,000 and false at 1,120,001. The POS UUID must also be
        // non-empty.
        return (System.currentTimeMillis() - lastCloudSyncTimeMillis <= 2 * 60 * 1000)
                && !TextUtils.isEmpty(CloudTVUtils.getPosUUID())
    }

    override fun hasStartSync(): Boolean {
        return 0L != lastCloudSyncTimeMillis && !TextUtils.isEmpty(CloudTVUtils.getPosUUID())
    }
}
