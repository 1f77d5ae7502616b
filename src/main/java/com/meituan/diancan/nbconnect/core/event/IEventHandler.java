/*
 * Callbacks from the connection layer for idle timeouts, channel open and close, errors,
 * disconnect frames and heartbeat timing.
 */
package com.meituan.diancan.nbconnect.core.event;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;

/**
 * 连接事件回调
 */
public interface IEventHandler {
    void onReaderIdle(BaseDevice baseDevice);

    void onWriterIdle(BaseDevice baseDevice);

    void onAllIdle(BaseDevice baseDevice);

    void channelInactive(BaseDevice baseDevice);

    void channelActive(BaseDevice baseDevice);

    void onExceptionCaught(BaseDevice baseDevice, Throwable cause);

    void onHandleDisConnect(BaseDevice device, Message message);

    /**
     * Reports one heartbeat exchange between the local and remote device, by name and id, with its
     * start, end and total times.
     */
    void onHandlerHeartBit(int connectType, String currentName, String currentUuid, String remoteName, String remoteUuid,
                           String extra, long startTime, long endTime, long totalTime);
}
