/*
 * Process-wide facade over the NettyClient singleton. connect first registers a receive callback
 * that drops messages below apiVersion, then starts the connection with a listener that forwards
 * only changes of its own isConnected flag. disConnect clears this object's main-thread handler
 * before asking NettyClient to disconnect. Sending, the heartbeat interval and the
 * deliberate-disconnect flag are passed straight through.
 */
package com.dianping.horaitv.utils.lannet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.utils.lannet.client.NettyClient;
import com.dianping.horaitv.utils.lannet.core.OnReceiveListener;
import com.dianping.horaitv.utils.lannet.core.OnServerConnectListener;
import com.dianping.horaitv.utils.lannet.data.Message;

import java.net.InetSocketAddress;

public class ClientLanNeter {
    private static ClientLanNeter INSTANCE;

    private static final String TAG = "lannet";

    private Handler handler;

    private ClientLanNeter() {
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean isConnected() {
        return isConnected;
    }

    private boolean isConnected = false;

    /**
     * Lazily creates the single instance; the class lock keeps two first callers from each
     * building one.
     */
    public static ClientLanNeter getInstance() {
        if (INSTANCE == null) {
            synchronized (ClientLanNeter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ClientLanNeter();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 主机协议api版本号，低于此版本的消息不处理
     */
    public int apiVersion = 1;

    public void setHeartBeatInterval(int heartBeatInterval) {
        NettyClient.getInstance().setHeartBeatInterval(heartBeatInterval);
    }

    public void connect(String ip, int port, OnServerConnectListener onServerConnectListener, OnReceiveListener onReceiveListener) {
        NettyClient.getInstance().init((msg) -> {
            // A message whose version equals apiVersion passes. With apiVersion 1, a message of
            // version 0 is only logged and never reaches the listener.
            if (msg.getApiVersion() >= apiVersion) {
                onReceiveListener.handleReceive(msg);
            }else{
                NovaCodeLog.i(ClientLanNeter.class,TAG,"主机版本过低");
            }
        });
        NettyClient.getInstance().connect(new InetSocketAddress(ip, port), new OnServerConnectListener() {
            @Override
            public void onConnectSuccess() {
                // The flag makes success and failure alternate: a repeated success while connected
                // is swallowed. Because isConnected starts false, a failure before any success is
                // never forwarded to the caller.
                if (!isConnected) {
                    isConnected = true;
                    Log.e("netty", "收到连接成功");
                    onServerConnectListener.onConnectSuccess();
                }
            }

            @Override
            public void onConnectFailed(String failedMsg) {
                if (isConnected) {
                    isConnected = false;
                    Log.e("netty", "收到连接失败" + failedMsg);
                    onServerConnectListener.onConnectFailed(failedMsg);
                }
            }
        });
    }

    public void onDestroy() {
        disConnect();
    }

    /**
     * Pending callbacks on this handler are removed before the channel is disconnected.
     */
    public void disConnect() {
        handler.removeCallbacksAndMessages(null);
        NettyClient.getInstance().disConnecte();
    }

    public void send(Message msg) {
        NettyClient.getInstance().send(msg);
    }

    public void setDoDisConnect(boolean flag){
        NettyClient.getInstance().setDoDisConnect(flag);
    }
}
