/*
 * Bridges Bluetooth chat traffic and the app's data receiver. Each incoming message arrives as an
 * EventBus event on the main thread and is checked for validity and unionid. It is then dispatched
 * by its code to an IDataReceiver, rebroadcast as an OnQueueInfoReceivedEvent and answered with a
 * JSON reply. Replies and periodic codes are written to every chat service listed by
 * BluetoothChatManager. init must run before getInstance returns anything but null, and register
 * must be called before read events are delivered here; each read refreshes lastUpdateTime, which
 * drives isAlive.
 */
package com.dianping.horaitv.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.edmobile.bluetoothserver.model.OnReadMessageEvent;
import com.dianping.edmobile.bluetoothserver.model.OnSendMessageEvent;
import com.dianping.horaitv.event.OnQueueInfoReceivedEvent;
import com.dianping.horaitv.model.BaseInfo;
import com.dianping.horaitv.model.ServerInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.utils.BluetoothChatManager;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.ConnectionHelper;
import com.dianping.horaitv.utils.Constants;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothServerTask {

    private static BluetoothServerTask instance;

    public static void init() {
        // Each call builds a new instance, which starts its own delayed send loop.
        instance = new BluetoothServerTask(DefaultDataReceiver.getInstance());
    }

    public static BluetoothServerTask getInstance() {
        return instance;
    }

    private IDataReceiver iDataReceiver;

    private Gson gson;

    private ServerInfo serverInfo;

    /**
     * Zero until the first read and reset to zero on a disconnect code, so isAlive then reports
     * false.
     */
    private long lastUpdateTime;

    private BluetoothServerTask(IDataReceiver iDataReceiver) {
        this.iDataReceiver = iDataReceiver;
        gson = new Gson();
        serverInfo = new ServerInfo(CommonUtils.getDeviceName());
        // Posting to the main looper keeps periodic writes on the same thread as the MAIN-mode
        // subscribers.
        mHanler = new Handler(Looper.getMainLooper());
        // The first send happens 10 seconds after construction; heartRun then reposts itself, and
        // nothing in this class removes it.
        mHanler.postDelayed(heartRun, 10000);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public boolean isAlive() {
        // Example: a read 45 s ago gives 45000 < 60000, so alive; after 60 s or more with no read,
        // or after a disconnect, it is not.
        return System.currentTimeMillis() - lastUpdateTime < 60 * 1000;
    }

    private Handler mHanler;
    // Sends a heartbeat code every 10 seconds.
    private Runnable heartRun = new Runnable() {
        @Override
        public void run() {
            sendCode(2006);
            mHanler.postDelayed(heartRun, 10000);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnReadMessageEvent event) {
        Log.d("wy", "read " + event.getMessage());
        lastUpdateTime = System.currentTimeMillis();
        // Stays empty when the message is blank, the shop info parses to null, or the code is
        // queue info or unmatched; send then writes nothing.
        String serverContent = "";
        if (!TextUtils.isEmpty(event.getMessage())) {
            OnQueueInfoReceivedEvent onQueueInfoReceivedEvent = new OnQueueInfoReceivedEvent(event.getMessage());
            if (!onQueueInfoReceivedEvent.isValidInfo()) {
                NovaCodeLog.e(SocketServerTask.class, "BluetoothServerTask", "InValidInfo");
                BaseInfo baseInfo = new BaseInfo();
                baseInfo.code = Constants.CODE_WRONG_MD5;
                serverContent = gson.toJson(baseInfo);
            } else if (!ConnectionHelper.isValidUnionid(onQueueInfoReceivedEvent.getUnionid())) {
                NovaCodeLog.e(SocketServerTask.class, "BluetoothServerTask", "InValidUnionid");
                BaseInfo baseInfo = new BaseInfo();
                baseInfo.code = 1004;
                serverContent = gson.toJson(baseInfo);
            } else {

                switch (onQueueInfoReceivedEvent.getCode()) {
                    case Constants.CODE_START_CONNECT:
                        Log.d("wy", "read CODE_START_CONNECT");
                        ShopInfo shopInfo = new Gson().fromJson(event.getMessage(), ShopInfo.class);
                        if (shopInfo == null) {
                            break;
                        }
                        Log.e("socket", event.getMessage());
                        iDataReceiver.onReceiveShopInfo(1, shopInfo);
                        serverContent = gson.toJson(serverInfo);
                        break;
                    case Constants.CODE_DISCONNECT:
                        lastUpdateTime = 0;
                        iDataReceiver.onReceiveDisConnect(1);
                        // Returns before storing the unionid, posting the event or replying.
                        return;
                    case Constants.CODE_QUEUE_INFO:
                        iDataReceiver.onReceiveQueueList(1, event.getMessage());
                        break;
                }

                // Reached for every code except disconnect, including unmatched codes and a null
                // shop info, so the unionid is stored and the event posted even then.
                ConnectionHelper.setUnionid(onQueueInfoReceivedEvent.getUnionid());
                EventBus.getDefault().post(onQueueInfoReceivedEvent);

            }
        }
        send(serverContent);

    }

    public void sendCode(int code) {
        // Builds a minimal JSON object; for example, code 7 gives {"code":7}.
        send(String.format("{\"code\":%s}", code));
    }

    private void send(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                for(BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()){
                    if(bluetoothChatService != null){
                        // Each write carries the content followed by the [connection_end] marker,
                        // encoded as UTF-8; null entries in the list are skipped.
                        bluetoothChatService.write((content + "[connection_end]").getBytes("utf-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnSendMessageEvent event) {
        // Only logs outgoing messages, and like the read handler it fires only after register.
        Log.d("wy", "send " + event.getMessage());
    }

}
