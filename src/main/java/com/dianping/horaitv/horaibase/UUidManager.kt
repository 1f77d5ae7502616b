/*
 * Supplies a device UUID, kept in the app's private SharedPreferences under "uuid". On first
 * access it loads the saved value and starts a worker HandlerThread, quitting it at once if a
 * value was found. While the value is empty, getUUid posts a request to the worker, which tries
 * the local cache and then GetUUID, saves any result, and then on the main thread notifies
 * listeners.
 */
package com.dianping.horaitv.horaibase

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.dianping.horaitv.TvApplication
import com.meituan.uuid.GetUUID

object  UUidManager{
    /**
     * An empty string means not yet known.
     */
    private var uuid = ""

    val handlerThread = HandlerThread("getuuid")
    lateinit var uuidHandler:Handler
    val handler = Handler(Looper.getMainLooper())

    private var GET_UUID = 1

    var listenrs = mutableListOf<UuidChangeListener>()

    init {
        initHandlerThread()
        uuid = BaseApplication.instance()?.getSharedPreferences(BaseApplication.instance()?.packageName, Context.MODE_PRIVATE)?.getString("uuid", "") ?: ""
        if (!TextUtils.isEmpty(uuid)) {
            // Nothing is left to fetch, so the worker stops, and getUUid returns the saved value
            // without posting.
            handlerThread.quit()
        }
    }

    fun initHandlerThread(){
        handlerThread.start()
        uuidHandler = object :Handler(handlerThread.looper){
            override fun handleMessage(msg: Message) {
                if (msg?.what == GET_UUID){
                    if (TvApplication.instance == null) return

                    // The quick local cache read comes first, and the full getUUID call below runs
                    // only if it returned empty.
                    if (TextUtils.isEmpty(uuid)) {
                        var result = GetUUID.getInstance().loadUUIDFromLocalCacheInstant(BaseApplication.instance())
                        if (!TextUtils.isEmpty(result)) uuid = result
                    }

                    if (TextUtils.isEmpty(uuid)){
                        var result = GetUUID.getInstance().getUUID(TvApplication.instance())
                        if (!TextUtils.isEmpty(result)){
                            uuid = result
                        }
                    }
                    if (!TextUtils.isEmpty(uuid)) {
                        BaseApplication.instance()?.getSharedPreferences(BaseApplication.instance()?.packageName, Context.MODE_PRIVATE)?.edit()?.putString("uuid", uuid)?.apply()
                    }
                    // Quit and notification run on the main looper. If lookup failed, the worker
                    // stays alive for later requests and listeners receive an empty string.
                    handler.post {
                        if (!TextUtils.isEmpty(uuid)){
                            handlerThread.quit()
                        }
                        notifyListeners(uuid)
                    }

                }
            }
        }

    }

    fun getUUid():String{
        // Each call made while the value is empty posts another request and returns the fixed
        // constant below, so callers needing the real value should register a listener.
        if (TextUtils.isEmpty(uuid)){
            var message= Message.obtain()
            message.what = GET_UUID
            uuidHandler.sendMessage(message)
            return "0000000000000E2EA3E8F0E4C4328B94F8D46B255000000000000009999"
        }

        return uuid
    }

    fun getGET_UUID():Int{
        return GET_UUID
    }
    fun notifyListeners(uuid:String){
        listenrs.forEach {
            it.onChange(uuid)
        }
    }


    fun addUuidChangeListener(listener: UuidChangeListener){
        // Duplicates are ignored, so each listener is called once per notification.
        if (!listenrs.contains(listener)){
            listenrs.add(listener)
        }
    }
    fun removeUuidChangeListener(listener: UuidChangeListener){
        if (listenrs.contains(listener)){
            listenrs.remove(listener)
        }
    }
    interface UuidChangeListener{
        fun onChange(uuid:String)
    }
}
