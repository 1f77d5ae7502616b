/*
 * Binds the generic tunnel base to plain TNTunnelConnection; the base class keeps the tunnel
 * behaviour, and newConnection, its factory hook, builds each connection from the given config and
 * address.
 */
package com.dianping.nvtunnelkit.tn;

import android.content.Context;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;

import java.net.SocketAddress;

/**
 * Tunnel封装层
 * <p>
 * 使用{@link TNTunnelConnection}作为连接，数据的打包与解包见{@link TNRequestAdapter}与{@link TNResponseAdapter}
 */
public class TNTunnel extends TNBaseTunnel<TNTunnelConnection> {

    public TNTunnel(final Context context, TNTunnelConfig tunnelConfig, TunnelConfig config, AddressDelegate addressDelegate) {
        super(context, tunnelConfig, config, addressDelegate);
    }

    @Override
    protected TNTunnelConnection newConnection(ConnectionConfig config, SocketAddress address) {
        return new TNTunnelConnection(config, address);
    }
}
