/*
 * Puts the TLS package types, packer generator and unpacker generator into BaseTransmitter around
 * a core transmitter, and supplies the placeholder SPackage it asks for.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class TlsTransmitter<C extends TlsConnection> extends
    BaseTransmitter<C, TlsSPackage, TlsRPackage, SPackage, RPackage> {

    /**
     * Static, so one 1-byte buffer is passed to SPackage.from for every holder made by any
     * instance of this class.
     */
    private static final ByteBuffer S_HOLDER = ByteBuffer.allocate(1);

    /**
     * 构造方法
     *
     * @param transmitter 被包装的transmitter
     * @param packer      打包器
     * @param unPacker    解包器
     */
    public TlsTransmitter(Transmitter<C, SPackage, RPackage> transmitter,
        Packer.Generator<C, TlsSPackage, SPackage> packer,
        UnPacker.Generator<C, RPackage, TlsRPackage> unPacker) {
        super(transmitter, packer, unPacker);
    }


    /**
     * The source package is ignored; each call returns a new SPackage built over S_HOLDER.
     */
    @Override
    protected SPackage createHolder(TlsSPackage source) {
        return SPackage.from(S_HOLDER);
    }
}
