/*
 * Keeps one compression manager per connection and uses it to turn each outgoing request into a
 * binary package for the tunnel. A manager is made in onCreate and dropped in onDestroy, so pack
 * only works for a connection between those two calls.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TNTunnelPacker<C extends TNBaseConnection> extends TNBasePacker<C> {

    private final Map<C, TNCompressManager<C>> compressManagerMap = new ConcurrentHashMap<>();

    protected final TNTunnel<C> tnBaseTunnel;

    TNTunnelPacker(TNTunnel<C> tnBaseTunnel) {
        super(tnBaseTunnel);
        this.tnBaseTunnel = tnBaseTunnel;
    }

    @Override
    public void onCreate(C connection) {
        // A second onCreate for the same connection keeps the manager already stored instead of
        // replacing it.
        if (compressManagerMap.get(connection) == null) {
            TNCompressManager<C> compressManager = new TNCompressManager<>(tnBaseTunnel);
            compressManagerMap.put(connection, compressManager);
        }
    }

    @Override
    public void onDestroy(C connection) {
         compressManagerMap.remove(connection);
    }

    @Override
    public BinarySPackage pack(C connection, TNRequest request) throws Exception {
        TNCompressManager<C> compressManager = compressManagerMap.get(connection);
        // A connection that was never created, or was already destroyed, has no manager, so
        // packing fails with an exception.
        if (compressManager == null) {
            throw new Exception("Can't get related compress manager");
        }
        return BinarySPackage.from(compressManager.buildAndGetSharkProtocolData(request));
    }
}
