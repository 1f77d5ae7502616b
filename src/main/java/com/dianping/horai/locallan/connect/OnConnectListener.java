/*
 * Callback pair that LocalConnectManager fires when a peer connects and when a connection attempt
 * fails.
 */
package com.dianping.horai.locallan.connect;

public interface OnConnectListener {
    // 已连接
    void onConnect();

    // 断开连接
    void onDisConnect();
}
