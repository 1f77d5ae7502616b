/*
 * A singleton that is itself an OnMsgHandlerListener and forwards each read, write and disconnect
 * callback to every listener registered under a key. A put() with a key already in use replaces
 * that listener.
 */
package com.meituan.diancan.nbconnect.controller.dispatch;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 把蓝牙和局域网收发的消息分发给每一个按 key 注册的监听器
 */
public class MsgHandlerDispatcher implements OnMsgHandlerListener {
    private static final MsgHandlerDispatcher instance = new MsgHandlerDispatcher();
    /**
     * The concurrent map lets listeners be added or removed while a dispatch loop runs; null keys
     * or listeners throw NullPointerException.
     */
    private final ConcurrentHashMap<String, OnMsgHandlerListener> listeners = new ConcurrentHashMap<>();

    public static MsgHandlerDispatcher getInstance() {
        return instance;
    }

    public void put(String key, OnMsgHandlerListener listener) {
        listeners.put(key, listener);
    }

    /**
     * Returns null when no listener was under the key.
     */
    public OnMsgHandlerListener remove(String key) {
        return listeners.remove(key);
    }

    public void clear() {
        listeners.clear();
    }

    @Override
    public void onHandlerReadMsg(BaseDevice srcDevice, Message msg) {
        // Delivery follows map order, not registration order; an exception from one listener stops
        // delivery to the rest.
        for (OnMsgHandlerListener listener : listeners.values()) {
            listener.onHandlerReadMsg(srcDevice, msg);
        }
    }

    @Override
    public void onHandlerWriteMsg(BaseDevice srcDevice, Message msg) {
        for (OnMsgHandlerListener listener : listeners.values()) {
            listener.onHandlerWriteMsg(srcDevice, msg);
        }
    }

    @Override
    public void onHandleDisConnect(BaseDevice srcDevice, Message msg) {
        for (OnMsgHandlerListener listener : listeners.values()) {
            listener.onHandleDisConnect(srcDevice, msg);
        }
    }
}
