/*
 * Callbacks for one tunnel send: its start, its received reply, and failure either with a session
 * or without one.
 */
package com.dianping.nvnetwork;

import com.dianping.nvtunnelkit.exception.SendException;

public interface TNCallback {
    void onSendStart(TNSession sess, String callName);
    void onReceived(TNSession sess);
    void onError(TNSession sess, SendException e);
    void onError(Throwable e);
}
