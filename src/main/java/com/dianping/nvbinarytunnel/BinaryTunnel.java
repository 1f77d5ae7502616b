/*
 * Binary layer stacked on a TLS tunnel: it builds the TlsTunnel, supplies BinaryPacker and
 * BinaryUnPacker as codecs, and attaches itself to each connection it creates. The packer reads
 * the channel id set by registerAppProtocol and the enable flag each time it packs, so changes
 * apply to packages packed afterwards.
 */
package com.dianping.nvbinarytunnel;

import android.content.Context;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtlstunnel.TlsTunnel;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class BinaryTunnel<C extends BinaryConnection>
        extends NvTunnelCoreBaseAdapter<C, BinarySPackage, BinaryRPackage, TlsSPackage, TlsRPackage> {

    public static final byte LAYER_BINARY = 2;
    public static final int CHANNEL_ID_TUNNEL = 0;
    public static final int CHANNEL_ID_HTTP = 1;
    public static final int CHANNEL_ID_SHARKPUSH = 2;
    public static final int CHANNEL_ID_PIKE = 3;
    public static final int CHANNEL_ID_WHALE = 4;
    public static final int CHANNEL_ID_OLD_SHARK = 5;
    public static final String TAG = LogTagUtils.logTag("BinaryTunnel");

    /**
     * One id for the whole tunnel, stamped on every outgoing frame; it is 0 (CHANNEL_ID_TUNNEL)
     * until registerAppProtocol sets it.
     */
    private int channelId;
    private boolean isBinaryTunnelEnable;

    public BinaryTunnel(Context context, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        super();
        TlsTunnel<C> tls = new TlsTunnel<>(context, tunnelConfig, addressDelegate);
        // Outgoing holders all wrap the same one-byte buffer, whatever the package.
        setUpTunnelAndTransmitter(tls, new HolderDelegate<TlsSPackage, BinarySPackage>() {
            final ByteBuffer HOLDER = ByteBuffer.allocate(1);

            @Override
            public TlsSPackage newHolder(BinarySPackage binarySPackage) {
                return TlsSPackage.from(HOLDER);
            }
        });
    }

    public void setBinaryTunnelEnable(boolean binaryTunnelEnable) {
        isBinaryTunnelEnable = binaryTunnelEnable;
    }

    @Override
    protected byte getLayerType() {
        return LAYER_BINARY;
    }

    @Override
    public UnPacker<C, TlsRPackage, BinaryRPackage> getUnPacker() {
        // A new codec is built on each call, and each holds this tunnel so it can read the
        // tunnel's current settings.
        return new BinaryUnPacker<>(this);
    }

    @Override
    public Packer<C, BinarySPackage, TlsSPackage> getPacker() {
        return new BinaryPacker<>(this);
    }

    public boolean isBinaryTunnelEnable() {
        return isBinaryTunnelEnable;
    }

    int getAllowedFrameSize() {
        TunnelConfig config = getTunnelConfig();
        if (config == null) {
            // Fallback frame size limit, used when no TunnelConfig is set.
            return 5242880;
        }
        return config.getMaxAllowedFrameSize();
    }

    public void registerAppProtocol(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    @Override
    public C onCreateConnection(ConnectionConfig config, SocketAddress address) {
        // attach gives the connection its back-reference to this tunnel right after the superclass
        // has built it.
        C c = super.onCreateConnection(config, address);
        c.attach(this);
        return c;
    }
}
