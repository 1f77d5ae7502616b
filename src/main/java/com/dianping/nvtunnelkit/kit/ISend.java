/*
 * Generic contract to send a package of type S or cancel one.
 */
package com.dianping.nvtunnelkit.kit;

public interface ISend<S> {

  void send(S sPackage);

  void cancel(S sPackage);
}
