/*
 * Maps each core RPackage read from a connection to one TlsRPackage with the same buffer and
 * receive timestamp; the per-connection create and destroy hooks do nothing.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.RPackage;

import java.util.List;

public class TlsUnPacker<C extends TlsConnection> implements UnPacker<C, RPackage, TlsRPackage> {

    private TlsTunnel<C> tlsTunnel;


    public TlsUnPacker(TlsTunnel<C> tunnelKit) {
        this.tlsTunnel = tunnelKit;
    }

    /**
     * Adds exactly one entry to dataPackageList per call and passes the buffer and timestamp
     * through unchanged.
     */
    @Override
    public void unpack(C connection, int received, RPackage readData,
        List<TlsRPackage> dataPackageList) throws Exception {
        dataPackageList.add(TlsRPackage.from(readData.data(), readData.getReceivedTimestamp()));
    }

    @Override
    public void onCreate(C connection) {

    }

    @Override
    public void onDestroy(C connection) {

    }
}
