/*
 * Callback for a device's connect progress, and for a failed connect with an error type and
 * message.
 */
package com.meituan.diancan.nbconnect.core;

/**
 * 连接状态监听
 */
public interface OnConnectStateListener {
    /**
     * @param status 1 连接中, 2 已连接
     */
    void onConnectingOrSuccess(BaseDevice baseDevice, int status);

    void onConnectFailed(BaseDevice baseDevice, int errorType, String failedMsg);
}
