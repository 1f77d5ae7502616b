package com.dianping.sharkpush;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.sdk.pike.PikeClient;

/**
 * Push commands: each registered command runs as a request through SharkPushPikeAdapter, which
 * starts a Pike client for it (see PikeClient for the link) and hands each message of the command
 * to the request's callback.
 */
public class SharkPush {

    public static boolean DEBUG = false;

    private static final String TAG = "SharkPush";

    private static final int MSG_NETWORK_CONNECTED = 1004;
    private static NetworkChangeReceiver networkChangeReceiver;

    /**
     * Also listens for the network: when it comes back, the links that are down try again at once.
     */
    public static synchronized void init() {
        SharkPushPikeAdapter.instance();
        Context context = NVGlobal.context();
        if (context == null || networkChangeReceiver != null) {
            return;
        }
        networkChangeReceiver = new NetworkChangeReceiver(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NETWORK_CONNECTED) {
                    PikeClient.retryNow();
                }
            }
        });
        context.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void registerPush(final String cmd, boolean useGlobalLongLink, boolean callbackOnMainThread,
                                    SharkPushRequest.PushCallback callback) {
        final SharkPushRequest request = new SharkPushRequest(cmd, 0, useGlobalLongLink, callbackOnMainThread, callback);
        SharkPushPikeAdapter.instance().processTask(new Runnable() {
            @Override
            public void run() {
                if (!SharkPushPikeAdapter.instance().startPikeClient(request)) {
                    PushUtils.log(TAG, "cmd " + cmd + " is not routed to pike");
                }
            }
        });
    }

    public static void updateUnionid(String id) {
        SharkPushPikeAdapter.instance().updateUnionId(id);
    }
}
