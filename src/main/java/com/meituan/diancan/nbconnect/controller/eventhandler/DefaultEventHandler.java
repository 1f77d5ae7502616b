/*
 * Wraps another IEventHandler: every connection event is written as a debug line under the "event
 * handler" tag and then passed on, unchanged, to the wrapped handler if one was given. The wrapped
 * handler may be null, and then events are only logged. The log line is written before forwarding,
 * so it appears even when the wrapped handler throws. Heartbeat events take one more step: when
 * NBConnect's config says this side is not the server, HeartBitEventHandler is asked to check the
 * remote device by its uuid after the wrapped handler returns.
 */
package com.meituan.diancan.nbconnect.controller.eventhandler;

import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.event.IEventHandler;

import timber.log.Timber;

/**
 * 记录事件日志，并转发给被包装的事件处理器
 */
public class DefaultEventHandler implements IEventHandler {

    /**
     * May be null; each callback checks it before forwarding, so logging works without a delegate.
     */
    private IEventHandler iEventHandler;

    public DefaultEventHandler(IEventHandler iEventHandler) {
        this.iEventHandler = iEventHandler;
    }


    /**
     * 读空闲事件
     */
    @Override
    public void onReaderIdle(BaseDevice baseDevice) {
        Timber.tag("event handler").d("onReaderIdle" + getLogContent(baseDevice));
        if (iEventHandler != null) {
            iEventHandler.onReaderIdle(baseDevice);
        }
    }

    /**
     * Builds the log suffix from the server flag in NBConnect's config plus the device's connect
     * type, addresses and MAC; a null device gets a fixed text instead, so callbacks can log a
     * null device without dereferencing it.
     */
    private String getLogContent(BaseDevice baseDevice) {
        if (baseDevice != null) {
            return "isFromServer:" + NBConnect.getInstance().getConfig().isServer()
                    + " connectType:" + baseDevice.getConnectType()
                    + " localAddress:" + baseDevice.getLocalAddress()
                    + " remoteAddress:" + baseDevice.getRemoteAddress()
                    + " macAddress:" + baseDevice.getMacAddress();
        } else {
            return "ip或macAddress无效";
        }
    }

    /**
     * 写空闲事件
     */
    @Override
    public void onWriterIdle(BaseDevice baseDevice) {
        Timber.tag("event handler").d("onWriterIdle" + getLogContent(baseDevice));
        if (iEventHandler != null) {
            iEventHandler.onWriterIdle(baseDevice);
        }
    }

    /**
     * 读写都空闲事件
     */
    @Override
    public void onAllIdle(BaseDevice baseDevice) {
        Timber.tag("event handler").d("onAllIdle" + getLogContent(baseDevice));
        if (iEventHandler != null) {
            iEventHandler.onAllIdle(baseDevice);
        }
    }

    /**
     * channel失效
     */
    @Override
    public void channelInactive(BaseDevice baseDevice) {
        Timber.tag("event handler").d("channelInactive" + getLogContent(baseDevice));
        if (iEventHandler != null) {
            iEventHandler.channelInactive(baseDevice);
        }
    }

    /**
     * channel激活
     */
    @Override
    public void channelActive(BaseDevice baseDevice) {
        Timber.tag("event handler").d("channelActive" + getLogContent(baseDevice));
        if (iEventHandler != null) {
            iEventHandler.channelActive(baseDevice);
        }
    }

    /**
     * 异常事件
     */
    @Override
    public void onExceptionCaught(BaseDevice baseDevice, Throwable cause) {
        // The cause is only forwarded and is not part of the log line.
        Timber.tag("event handler").d("onExceptionCaught" + getLogContent(baseDevice));
        if (iEventHandler != null) {
            iEventHandler.onExceptionCaught(baseDevice, cause);
        }
    }

    /**
     * 设备断连回调
     *
     * @param message 断连时的消息对象
     */
    @Override
    public void onHandleDisConnect(BaseDevice device, Message message) {
        Timber.tag("event handler").d("onHandleDisConnect" + getLogContent(device));
        if (iEventHandler != null) {
            iEventHandler.onHandleDisConnect(device, message);
        }
    }

    /**
     * 接收到心跳回调
     */
    @Override
    public void onHandlerHeartBit(int connectType, String currentName, String currentUuid, String remoteName, String remoteUuid,
                                  String extra, long startTime, long endTime, long totalTime) {
        // connectType and extra are left out of the log line but are still forwarded below.
        Timber.tag("event handler").d("onHandlerHeartBit: currentName:" + currentName +
                " currentUuid:" + currentUuid +
                " remoteName:" + remoteName +
                " remoteUuid:" + remoteUuid +
                " startTime:" + startTime +
                " endTime:" + endTime +
                " totalTime:" + totalTime);
        if (iEventHandler != null) {
            iEventHandler.onHandlerHeartBit(connectType, currentName, currentUuid, remoteName, remoteUuid, extra, startTime, endTime, totalTime);
        }
        // The server side stops here; only a client goes on to check the device.
        if (NBConnect.getInstance().getConfig().isServer()) {
            return;
        }
        // Runs only after the wrapped handler returns normally; if the delegate throws, this check
        // is skipped.
        HeartBitEventHandler.getInstance().checkDevice(remoteUuid);
    }
}
