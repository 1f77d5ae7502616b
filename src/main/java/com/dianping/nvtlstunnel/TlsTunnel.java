/*
 * Adapts a BaseTunnelKit to TLS-layer packages: TlsSPackage going out and TlsRPackage coming in,
 * converted to and from the core SPackage and RPackage by TlsPacker and TlsUnPacker. The
 * constructor wires the inner kit together with a holder delegate, and onCreateConnection attaches
 * each new connection back to this tunnel. Every send, receive and error callback first asks
 * TlsUtils whether the package or error belongs to a handshake; if so it stops there, and
 * otherwise it forwards to the base adapter.
 */
package com.dianping.nvtlstunnel;

import android.content.Context;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.BaseTunnelKit;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TlsTunnel<C extends TlsConnection> extends NvTunnelCoreBaseAdapter<C, TlsSPackage, TlsRPackage, SPackage, RPackage> {

    /**
     * Layer marker returned by getLayerType().
     */
    public static final byte LAYER_TLS = 1;
    private static final String TAG = LogTagUtils.logTag("TlsTunnel");

    /**
     * The holder delegate makes placeholder SPackages for outgoing TlsSPackages; it ignores the
     * source and gives SPackage.from the same 1-byte buffer each time.
     */
    public TlsTunnel(Context context, TunnelConfig tunnelConfig,
        AddressDelegate addressDelegate) {
        setUpTunnelAndTransmitter(new BaseTunnelKit<>(context, tunnelConfig, addressDelegate),
            new NvTunnelCoreBaseAdapter.HolderDelegate<SPackage, TlsSPackage>() {
                // One buffer per tunnel instance, used for every holder this delegate creates.
                final ByteBuffer HOLDER = ByteBuffer.allocate(1);

                @Override
                public SPackage newHolder(TlsSPackage source) {
                    return SPackage.from(HOLDER);
                }
            });
    }

    /**
     * Each call builds a new unpacker tied to this tunnel; getPacker below does the same for
     * packers.
     */
    @Override
    public UnPacker<C, RPackage, TlsRPackage> getUnPacker() {
        return new TlsUnPacker<>(this);
    }

    @Override
    public Packer<C, TlsSPackage, SPackage> getPacker() {
        return new TlsPacker<>(this);
    }

    /**
     * The attach happens after the base creates the connection and before it is returned, so the
     * caller never receives a connection without its tunnel.
     */
    @Override
    public C onCreateConnection(ConnectionConfig config, SocketAddress address) {
        C conn = super.onCreateConnection(config, address);
        conn.attach(this);
        return conn;
    }

    /**
     * Handshake packages return early and never reach the base adapter's send-ready handling; all
     * other packages pass through.
     */
    @Override
    public void onSendReady(TlsSPackage sDataPackage) {
        if (TlsUtils.isTlsHandshakePackge(sDataPackage))
            return;
        super.onSendReady(sDataPackage);
    }

    @Override
    public boolean onSendIntercept(TlsSPackage sDataPackage, C conn) {
        // Returns false for handshake packages without asking the base, so they are not
        // intercepted.
        if (TlsUtils.isTlsHandshakePackge(sDataPackage))
            return false;
        return super.onSendIntercept(sDataPackage, conn);
    }

    @Override
    public void onSendStart(TlsSPackage sDataPackage, C conn) {
        if (TlsUtils.isTlsHandshakePackge(sDataPackage))
            return;
        super.onSendStart(sDataPackage, conn);
    }

    @Override
    public void onSendFailed(TlsSPackage sDataPackage, SendException e) {
        if (TlsUtils.isTlsHandshakePackge(sDataPackage))
            return;
        super.onSendFailed(sDataPackage, e);
    }

    @Override
    public void onSendCompleted(TlsSPackage sDataPackage, C conn) {
        if (TlsUtils.isTlsHandshakePackge(sDataPackage))
            return;
        super.onSendCompleted(sDataPackage, conn);
    }

    @Override
    public void onSendError(Throwable t) {
        // Errors that TlsUtils classes as handshake errors stop here instead of reaching the base
        // error handling; the same check guards onError(Throwable) below.
        if (TlsUtils.isTlsHandshakeError(t)) return;
        super.onSendError(t);
    }

    @Override
    public void onDataReceived(TlsRPackage rDataPackage, C conn, int size) {
        // Received handshake packages are not delivered upward; all others go to the base with
        // their size.
        if (TlsUtils.isTlsHandshakePackge(rDataPackage))
            return;
        super.onDataReceived(rDataPackage, conn, size);
    }

    @Override
    public void onError(TlsSPackage block, SendException e) {
        if (TlsUtils.isTlsHandshakePackge(block)) return;
        super.onError(block, e);
    }

    @Override
    public void onError(Throwable t) {
        if (TlsUtils.isTlsHandshakeError(t)) return;
        super.onError(t);
    }

    @Override
    protected byte getLayerType() {
        return LAYER_TLS;
    }
}
