/*
 * Replaces the queue list in QueueDataSource from a CODE_QUEUE_LIST push, parsing the "data" array
 * of QueueInfo on the io scheduler and applying it on the main thread. The shared
 * ICloudTVMessenger.isNewInfo flag gates it: after CloudTVQueueInfoListMessenger has set the flag,
 * this class discards its pushes without parsing them.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.model.QueueInfo
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.TVNovaLogUtil
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 功能描述: PUSH QUEUE LIST
 */

class CloudTVQueueListMessenger : ICloudTVMessenger<String> {

    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {
        // The check comes before any parsing, so an ignored push never reaches updateQueueList,
        // even when its JSON is valid.
        if (ICloudTVMessenger.isNewInfo) {
            return
        }
        // A parse failure is not thrown to the caller. The error action logs it with the label
        // "queueInfoList".
        Observable.create<List<QueueInfo>>(Observable.OnSubscribe { subscriber ->
            subscriber.onStart()
            subscriber.onNext(GsonUtil.GsonToDto(data, Array<QueueInfo>::class.java))
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<List<QueueInfo>> { list ->
            QueueDataSource.getInstance().updateQueueList(list)
        }, Action1<Throwable> { throwable -> TVNovaLogUtil.e(QueueDataReceiver::class.java, "queueInfoList", throwable.message) })
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return MessageCode.CODE_QUEUE_LIST == messageCode
    }
}
