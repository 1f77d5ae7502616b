/*
 * Builds a connection on a QUIC socket with TLS off, using a copy of the given config that keeps
 * its tunnel key.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.sankuai.meituan.mquic.MQuicManager;

import java.net.SocketAddress;

public class TNTunnelQuicConnection extends TNBaseConnection {
    public TNTunnelQuicConnection(ConnectionConfig tunnelNetworkConfig, SocketAddress socketAddress) {
        super(transform(tunnelNetworkConfig), socketAddress, MQuicManager.quicSocket());
        setTlsEnable(false);
    }

    private static ConnectionConfig transform(ConnectionConfig tunnelNetworkConfig) {
        ConnectionConfig connectionConfig = tunnelNetworkConfig.newBuilder().build();
        // The tunnel key is set only on the built copy; the config passed in gets no setter call
        // here.
        connectionConfig._setTunnelKey(tunnelNetworkConfig._getTunnelKey());
        return connectionConfig;
    }
}
