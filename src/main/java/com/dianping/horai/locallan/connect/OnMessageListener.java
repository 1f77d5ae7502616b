/*
 * Receives each message with its code, its decoded payload and the sender's UUID.
 */
package com.dianping.horai.locallan.connect;

public interface OnMessageListener {
    void onMessage(int code, String msg, String fromUuid);
}
