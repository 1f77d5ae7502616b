/*
 * Concrete BaseTunnelKit whose only override is the connection factory, which builds a
 * TunnelKitConnection from the given connection config and socket address. Everything else is
 * inherited unchanged.
 */
package com.dianping.nvtunnelkit.kit;

import android.content.Context;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.net.SocketAddress;

public class TunnelKit extends BaseTunnelKit<TunnelKitConnection> {

  public TunnelKit(Context context, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
    super(context, tunnelConfig, addressDelegate);
  }

  @Override
  protected TunnelKitConnection newConnection(ConnectionConfig proto, SocketAddress socketAddress) {
    return new TunnelKitConnection(proto, socketAddress);
  }
}
