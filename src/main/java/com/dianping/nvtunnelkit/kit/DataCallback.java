/*
 * Callback handed one received package of type R per call.
 */
package com.dianping.nvtunnelkit.kit;

public interface DataCallback<R> {

  void onDataReceived(R rPackage);
}
