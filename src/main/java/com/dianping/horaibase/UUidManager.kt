/*
 * Provides a device uuid to the app, with the value cached in SharedPreferences named after the
 * package. At first use the object starts a background HandlerThread and reads the cached value;
 * if one exists, the thread is quit at once. getUUid returns the current value immediately. While
 * the value is empty, each call queues a GET_UUID message. The background handler resolves the
 * value, saves it, and posts notifyListeners to the main thread, so callers that received an empty
 * string learn the value through UuidChangeListener.
 */
package com.dianping.horaibase

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.meituan.uuid.GetUUID

object UUidManager {
    var uuid: String = ""
    /**
     * Messages reach this thread only while uuid is empty, so quitting it after a cached hit is
     * fine.
     */
    val handlerThread: HandlerThread = HandlerThread("getuuid")
    lateinit var uuidHandler: Handler

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    var GET_UUID = 0x01
        private set

    var listenrs: MutableList<UuidChangeListener> = ArrayList()

    init {
        // The thread must start and uuidHandler must be assigned before getUUid can send to it.
        initHandlerThread()
        uuid = BaseApplication.instance()?.getSharedPreferences(BaseApplication.instance()?.packageName, Context.MODE_PRIVATE)
                ?.getString("uuid", "") ?: ""
        if (!TextUtils.isEmpty(uuid)) {
            handlerThread.quit()
        }
    }

    interface UuidChangeListener {
        fun onChange(uuid: String)
    }

    @SuppressLint("HandlerLeak")
    fun initHandlerThread() {
        handlerThread.start()
        uuidHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    GET_UUID -> {
                        // The instant local-cache read is tried first, and GetUUID.getUUID is
                        // tried only if that read comes back empty.
                        if (TextUtils.isEmpty(uuid)) {
                            val tempUUid = GetUUID.getInstance().loadUUIDFromLocalCacheInstant(BaseApplication.instance())

                            if (!TextUtils.isEmpty(tempUUid)) {
                                uuid = tempUUid
                            }
                        }
                        if (TextUtils.isEmpty(uuid)) {

                            val tempUUid =
                                    GetUUID.getInstance().getUUID(BaseApplication.instance())

                            if (!TextUtils.isEmpty(tempUUid)) {
                                uuid = tempUUid
                            }
                        }
                        // Only a non-empty value is saved, so a failed lookup leaves the next
                        // launch to try again.
                        if (!TextUtils.isEmpty(uuid)) {
                            BaseApplication.instance()
                                    ?.getSharedPreferences(BaseApplication.instance()?.packageName, Context.MODE_PRIVATE)
                                    ?.edit()?.putString("uuid", uuid)?.apply()
                        }
                        // Listeners are notified even when both lookups failed, so they can
                        // receive an empty string.
                        handler.post { notifyListeners(uuid) }

                    }
                }
            }
        }
    }

    /**
     * If this is called twice before resolution, two messages are queued; the second skips both
     * lookups but saves and notifies again.
     */
    fun getUUid(): String {
        if (TextUtils.isEmpty(uuid)){
            val msg = Message.obtain()
            msg.what = GET_UUID
            uuidHandler.sendMessage(msg)
        }

        return uuid
    }

    fun notifyListeners(uuid: String) {
        listenrs.forEach {
            it.onChange(uuid)
        }
    }

    fun addUuidChangeListener(listner: UuidChangeListener) {
        if (!listenrs.contains(listner)) {
            listenrs.add(listner)
        }
    }


    fun removeUuidChangeListener(listner: UuidChangeListener) {
        if (listenrs.contains(listner)) {
            listenrs.remove(listner)
        }
    }
}
