/*
 * Receives the list of queue items, stamps the connection time in CloudTVManager and hands the
 * parsed list to QueueDataSource.updateCurrentList. It also raises the shared
 * ICloudTVMessenger.isNewInfo flag. While that flag is true, CloudTVQueueListMessenger drops its
 * own queue-list pushes. Parsing runs on the io scheduler and the update on the main thread.
 */
package com.dianping.horaitv.cloudtv.message

import com.dianping.horai.locallan.connect.MessageCode
import com.dianping.horaitv.cloudtv.CloudTVManager
import com.dianping.horaitv.cloudtv.inter.ICloudTVMessenger
import com.dianping.horaitv.datasource.QueueDataReceiver
import com.dianping.horaitv.datasource.QueueDataSource
import com.dianping.horaitv.model.QueueItemInfo
import com.dianping.horaitv.utils.GsonUtil
import com.dianping.horaitv.utils.TVNovaLogUtil
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 功能描述: PUSH QUEUE ID LIST
 */

class CloudTVQueueInfoListMessenger : ICloudTVMessenger<String> {

    @Throws(JSONException::class)
    override fun dealMessage(pushJObjectString: String?) {
        val JsonObject = JSONObject(pushJObjectString)
        val retData = JsonObject.getString("data")
        if (null != retData){
            dealResultData(retData)
        }
    }

    override fun dealResultData(data: String) {
        // Set on every push of this code before parsing starts, so later CODE_QUEUE_LIST pushes
        // are ignored even if this list fails to parse.
        ICloudTVMessenger.isNewInfo = true
        // The time is stamped on receipt, before parsing and whether or not parsing succeeds.
        CloudTVManager.updateConnectionTimeMillis(System.currentTimeMillis())
        // A parse failure goes to the error action and is logged, so updateCurrentList is skipped
        // for that push.
        Observable.create<List<QueueItemInfo>>(Observable.OnSubscribe{ subscriber ->
            subscriber.onStart()
            subscriber.onNext(GsonUtil.GsonToDto(data, Array<QueueItemInfo>::class.java))
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<List<QueueItemInfo>> { list ->
            QueueDataSource.getInstance().updateCurrentList(list)
        }, Action1<Throwable> { throwable -> TVNovaLogUtil.e(QueueDataReceiver::class.java, "queueListInfo", throwable.message) })
    }

    override fun getTypeClazz(): Class<String> {
        return String::class.java
    }

    override fun canReceiveMessage(messageCode: Int): Boolean {
        return messageCode == MessageCode.CODE_QUEUE_LIST_INFO
    }
}
