/*
 * Refreshes the table types from a CODE_CONFIG_TABLE push. The "data" array is parsed into
 * TableTypeInfo items, its count is logged, and the items are stored through
 * QueueDataSource.updateTableInfo. A CloudTVMessageEvent carrying CODE_CONFIG_TABLE is then posted
 * on the default EventBus. Every step runs synchronously on the thread that calls dealMessage.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.Constants
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.cloudtv.inter.event.CloudTVMessageEvent
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.model.TableTypeInfo
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.debugLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * 功能描述: PUSH TABLE LIST
 */

class CloudTVTableUpdateMessenger : ICloudTVMessenger<String> {
    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {

        val tableTypeList = GsonUtil.GsonToDto(data, Array<TableTypeInfo>::class.java)
        // An empty "[]" array still logs a size of 0 and still reaches updateTableInfo and the
        // event.
        debugLog(ICloudTVMessenger::class.java, Constants.LOG_TAG_CLOUD_TV_PUSH, "push - 3001, 更新桌型信息，桌型列表长度: " + tableTypeList.size)
        QueueDataSource.getInstance().updateTableInfo(tableTypeList)
        // Posted only after updateTableInfo returns, so CloudTVMessageEvent subscribers are
        // notified after the new table types have been handed to QueueDataSource.
        EventBus.getDefault().post(CloudTVMessageEvent(MessageCode.CODE_CONFIG_TABLE))
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_CONFIG_TABLE
    }
}
