/*
 * A TLS-layer connection that also keeps a reference to the BinaryTunnel that created it.
 * BinaryTunnel.onCreateConnection sets it through attach, and the field is volatile, so a
 * reference set on one thread is seen by the others.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;

import java.net.SocketAddress;

public class BinaryConnection extends TlsConnection {
    private volatile BinaryTunnel binaryTunnelKit;

    public BinaryConnection(ConnectionConfig config, SocketAddress socketAddress, SocketKitDelegate socketKitDelegate) {
        super(config, socketAddress, socketKitDelegate);
    }


    void attach(BinaryTunnel binaryTunnelKit) {
        this.binaryTunnelKit = binaryTunnelKit;
    }
}
