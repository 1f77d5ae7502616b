/*
 * Receives the list of numbers being called and hands it to QueueDataSource.updateCallingList.
 * dealMessage takes the push's "data" field, and dealResultData parses it as a CallingInfo array
 * off the calling thread, then delivers the list on the Android main thread. A parse failure is
 * logged instead of being thrown to the caller.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.model.CallingInfo
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.TVNovaLogUtil
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 功能描述: 叫号信息
 */

class CloudTVQueueCallInfoMessenger : ICloudTVMessenger<String> {

    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        // getString throws JSONException if "data" is missing, and returns an array value as its
        // JSON text.
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {
        // Parsing inside create lets subscribeOn(io) keep it off the caller's thread.
        // observeOn(mainThread) then runs updateCallingList on the main thread, and a parse
        // exception reaches the Throwable action, which logs it.
        Observable.create<List<CallingInfo>>(Observable.OnSubscribe { subscriber ->
            subscriber.onStart()
            subscriber.onNext(GsonUtil.GsonToDto(data, Array<CallingInfo>::class.java))
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<List<CallingInfo>> { list ->
            QueueDataSource.getInstance().updateCallingList(list)
        }, Action1<Throwable> { throwable -> TVNovaLogUtil.e(QueueDataReceiver::class.java, "queueListInfo", throwable.message) })
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_QUEUE_CALL_INFO
    }
}
