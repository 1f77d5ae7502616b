/*
 * Callback told whether a server connection succeeded, or given the reason it failed.
 */
package com.dianping.horaitv.utils.lannet.core;

/**
 * OnServerConnectListener  连接结果回调
 */

public interface OnServerConnectListener {

    void onConnectSuccess();

    void onConnectFailed(String message);
}
