/*
 * Listens for connectivity broadcasts and, when one finds the network connected, sends a single
 * message to the handler given at construction; broadcasts that find it disconnected are only
 * logged.
 */
package com.dianping.sharkpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.util.NetworkInfoHelper;

class NetworkChangeReceiver extends BroadcastReceiver {

    private Handler mHandler;

    NetworkChangeReceiver(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isNetworkConnected = NetworkInfoHelper.isNetworkConnected(context);
        Logan.w("NetworkChange, is Connected ? " + isNetworkConnected, 11);
        if (isNetworkConnected) {
            // Any still-queued message with the same code is dropped first, so a burst of
            // broadcasts leaves one pending message.
            mHandler.removeMessages(1004);
            mHandler.sendMessage(mHandler.obtainMessage(1004, 0, 1));
        }
    }
}
