/*
 * Tunnel-kit connection that holds a TLS-enable flag and a link back to the TlsTunnel that created
 * it; it sends the connect-success report through a separate step, sendTlsConnectSuccess, before
 * it reaches the base class.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.kit.TunnelKitConnection;

import java.net.SocketAddress;

public class TlsConnection extends TunnelKitConnection {
    /**
     * Set by attach() when TlsTunnel creates the connection; volatile, so other threads see the
     * tunnel once it is set.
     */
    private volatile TlsTunnel mTunnelKit;
    private boolean mTlsEnable;


    public TlsConnection(ConnectionConfig connectionConfig, SocketAddress socketAddress,
        SocketKitDelegate socketKitDelegate) {
        super(connectionConfig, socketAddress, socketKitDelegate);
    }

    void attach(TlsTunnel tunnelKit) {
        mTunnelKit = tunnelKit;
    }

    public void setTlsEnable(boolean enable) {
        mTlsEnable = enable;
    }

    public boolean isTlsEnable() {
        return mTlsEnable;
    }

    @Override
    protected void sendConnectSuccess() {
        if (!mTlsEnable) {
            sendTlsConnectSuccess();
        } else {
            sendTlsConnectSuccess();
        }
    }

    /**
     * Overriding this changes the success report for both flag values.
     */
    protected void sendTlsConnectSuccess() {
        super.sendConnectSuccess();
    }
}
