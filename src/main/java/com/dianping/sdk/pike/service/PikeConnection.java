/*
 * Tunnel connection whose only customisation is applying the connection-state sampling rate, read
 * from PikeCoreConfig when the connection is constructed.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvnetwork.tnold.TNTunnelConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.sdk.pike.PikeCoreConfig;

import java.net.SocketAddress;

/**
 * 自定义TNOld Connection，做Pike相关定制
 *
 */
public class PikeConnection extends TNTunnelConnection {

    private static final String TAG = "PikeConnection";

    public PikeConnection(final ConnectionConfig config, SocketAddress socketAddress) {
        super(config, socketAddress);
        // 设置连接状态采样率
        setConnectStateSamplingRate(PikeCoreConfig.monitorSamplingRate);
    }

}
