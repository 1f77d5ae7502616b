/*
 * Joins sending and receiving with dispatch hooks for general errors, per-package send errors,
 * send readiness, send start on a connection of type C, and success. SendingStateCallback is
 * notified when an SPackage is ready and when it starts on a connection.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.exception.SendException;

public interface ISendRecvManager<S, R, C> extends ISend<S>, DataCallback<R> {

  void setSendingStateCallback(SendingStateCallback<C> callback);

  void dispatchError(Throwable e);
  void dispatchSendError(S s, SendException e);
  void dispatchSendingReady(S s);
  void dispatchSendingStart(S s, C c);
  void dispatchSendSuccess(R r);

  interface SendingStateCallback<C> {
    void onSendingReady(SPackage sPackage);
    void onSendingStart(SPackage sPackage, C connection);
  }
}
