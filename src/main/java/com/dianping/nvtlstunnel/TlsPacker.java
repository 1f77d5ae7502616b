/*
 * Turns an outgoing TlsSPackage into the core SPackage by wrapping its data buffer; the
 * per-connection create and destroy hooks do nothing.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.kit.SPackage;

public class TlsPacker<C extends TlsConnection> implements Packer<C, TlsSPackage, SPackage> {

    private TlsTunnel<C> tlsTunnel;


    public TlsPacker(TlsTunnel<C> tunnelKit) {
        this.tlsTunnel = tunnelKit;
    }

    /**
     * The output carries whatever tlsPackage.data() returns at this moment, which
     * TlsSPackage._update may have replaced.
     */
    @Override
    public SPackage pack(C connection, TlsSPackage tlsPackage) throws Exception {
        if (!connection.isTlsEnable()) {
            return SPackage.from(tlsPackage.data());
        }

        return SPackage.from(tlsPackage.data());
    }


    @Override
    public void onCreate(C connection) {

    }

    @Override
    public void onDestroy(C connection) {

    }
}
