/*
 * Wraps an outgoing request's buffer in a secured binary package for the Pike tunnel. Creating or
 * destroying a connection needs no extra work here.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.TNBasePacker;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

public class PikePacker extends TNBasePacker<PikeConnection> {

    private static final String TAG = "PikePacker";

    public PikePacker(PikeTunnel pikeTunnel) {
        super(pikeTunnel);
    }

    @Override
    public BinarySPackage pack(PikeConnection connection, TNRequest request) throws Exception {
        // 二进制协议与 JSON 协议使用不同的上行包类型
        int flag = request.isPike ? SecureProtocol.DataPacketType.PIKE_BINARY_UP.getType() :
                SecureProtocol.DataPacketType.PIKE_UP.getType();
        // Marks the payload as secure with zip set to -1, then lets the tunnel's secure-manager
        // helper build the final protocol data, which replaces the local object before packaging.
        SecureProtocolData secureProtocolData = new SecureProtocolData();
        secureProtocolData.flag = flag;
        secureProtocolData.isSecure = true;
        secureProtocolData.zip = -1;
        secureProtocolData.source = request.buffer;
        secureProtocolData = tnBaseTunnel.getTnSecureManagerHelper().getProtocolData(secureProtocolData);
        return BinarySPackage.from(secureProtocolData);
    }

    @Override
    public void onCreate(PikeConnection connection) {
        // NOTHING
    }

    @Override
    public void onDestroy(PikeConnection connection) {
        // NOTHING
    }
}
