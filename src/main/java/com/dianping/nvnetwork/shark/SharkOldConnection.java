/*
 * Extends the tunnel connection so that its lifecycle and metric changes post shark debug events.
 * It passes itself to SharkConnectionHelper as the source of its metrics.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tnold.TNTunnelConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.net.SocketAddress;

public class SharkOldConnection extends TNTunnelConnection implements SharkConnectionHelper.Callback {
    /**
     * Receives this object as its Callback and reads the connection's metrics from it when
     * building snapshots.
     */
    private final SharkConnectionHelper shark2Helper = new SharkConnectionHelper(this);

    public SharkOldConnection(ConnectionConfig option, SocketAddress addr) {
        super(option, addr);
    }

    @Override
    public double connectionWeight() {
        // The weight is computed first, then the change is posted, so every weight query also
        // posts a debug event.
        double result = super.connectionWeight();

        shark2Helper.onSharkConnChanged();
        return result;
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
