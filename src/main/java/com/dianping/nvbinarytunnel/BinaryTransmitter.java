/*
 * Binary-layer transmitter built on BaseTransmitter: it sends BinarySPackages and receives
 * BinaryRPackages over a transmitter that works in TLS packages, using the packer and unpacker
 * generators it is given.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class BinaryTransmitter<C extends BinaryConnection>
        extends BaseTransmitter<C, BinarySPackage, BinaryRPackage, TlsSPackage, TlsRPackage> {
    private static final ByteBuffer S_HOLDER = ByteBuffer.allocate(1);

    public BinaryTransmitter(Transmitter<C, TlsSPackage, TlsRPackage> transmitter, Packer.Generator<C, BinarySPackage, TlsSPackage> _packerGenerator, UnPacker.Generator<C, TlsRPackage, BinaryRPackage> _unPackerGenerator) {
        super(transmitter, _packerGenerator, _unPackerGenerator);
    }

    /**
     * Whatever the package, the holder wraps the same shared one-byte buffer S_HOLDER.
     */
    @Override
    protected TlsSPackage createHolder(BinarySPackage sPackage) {
        return TlsSPackage.from(S_HOLDER);
    }
}
