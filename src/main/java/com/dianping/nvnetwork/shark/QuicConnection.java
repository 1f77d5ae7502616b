/*
 * Wraps the tunnel QUIC connection and forwards its lifecycle events to a SharkConnectionHelper:
 * connect success adds it, close removes it, and each weight query or ping reports a change. Every
 * override runs the base class first, then notifies the helper, which also supplies debug
 * connection info.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tnold.TNTunnelQuicConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.net.SocketAddress;

/**
 * shark2 quic协议的Connection
 */
public class QuicConnection extends TNTunnelQuicConnection implements SharkConnectionHelper.Callback {
    /**
     * Receives this connection as its Callback.
     */
    private final SharkConnectionHelper shark2Helper = new SharkConnectionHelper(this);

    public QuicConnection(ConnectionConfig config, SocketAddress addressProvider) {
        super(config, addressProvider);
    }

    @Override
    public double connectionWeight() {
        // Reading the weight also notifies the helper, so a plain query has that side effect.
        double connectionWeight = super.connectionWeight();
        shark2Helper.onSharkConnChanged();
        return connectionWeight;
    }

    @Override
    public void processPing() {
        super.processPing();
        shark2Helper.onSharkConnChanged();
    }

    @Override
    protected void sendConnectSuccess() {
        super.sendConnectSuccess();
        shark2Helper.onSharkConnAdded();
    }

    @Override
    protected void sendConnectClosed() {
        super.sendConnectClosed();
        shark2Helper.onSharkConnRemoved();
    }

    public NVDebugSharkConnInfo sharkConnInfo() {
        return shark2Helper.sharkConnInfo();
    }
}
