/*
 * Selector events for one channel: connect success, connect failure with its cause, and data ready
 * to read.
 */
package com.dianping.nvtunnelkit.nio;

public interface NIOSelectorCallback {

  void onConnectSuccess();

  void onConnectFailed(Throwable e);

  void onReadable();
}
