/*
 * Turns system connectivity-change broadcasts into CloudNetworkChangeEvent posts on the default
 * EventBus, so subscribers learn whether a network is up without querying ConnectivityManager
 * themselves. register must be called with a Context before any broadcast arrives, and unregister
 * must get the same receiver instance on the same Context.
 */
package com.dianping.horaitv.cloudtv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.dianping.horaitv.cloudtv.inter.event.CloudNetworkChangeEvent
import com.dianping.horaitv.utils.debugLog
import org.greenrobot.eventbus.EventBus

class CloudTVNetworkStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // True only when an active network exists and is connected or connecting; having no active
        // network gives false.
        val isLink = networkInfo?.isConnectedOrConnecting == true
        debugLog(
            CloudTVNetworkStatusReceiver::class.java,
            CloudTVConstants.LOG_TAG_CLOUD_TV,
            "网络状态变化，是否连通：$isLink"
        )
        EventBus.getDefault().post(CloudNetworkChangeEvent(isLink))
    }

    companion object {
        /**
         * 注册
         */
        fun register(receiver: CloudTVNetworkStatusReceiver, context: Context) {
            val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, intentFilter);
        }

        /**
         * 反注册
         */
        fun unregister(context: Context, receiver: BroadcastReceiver) {
            // Android throws IllegalArgumentException if this receiver was never registered on
            // this Context.
            context.unregisterReceiver(receiver)
        }
    }
}
