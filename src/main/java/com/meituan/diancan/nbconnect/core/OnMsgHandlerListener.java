/*
 * Callback for frames read from or written to a device, and for a disconnect.
 */
package com.meituan.diancan.nbconnect.core;

/**
 * 消息收发监听
 */
public interface OnMsgHandlerListener {
    void onHandlerReadMsg(BaseDevice srcDevice, Message msg);

    void onHandlerWriteMsg(BaseDevice srcDevice, Message msg);

    void onHandleDisConnect(BaseDevice srcDevice, Message msg);
}
