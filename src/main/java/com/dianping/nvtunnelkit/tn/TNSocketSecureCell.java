/*
 * Adapts one tunnel connection to the secure layer's SocketSecureCell interface: handshake data is
 * turned into bytes by the helper, wrapped as a package and written on the connection, while
 * connection state and peer address are read from the connection. Reading and message notification
 * do nothing here.
 */
package com.dianping.nvtunnelkit.tn;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Tunnel模式对应的安全连接通道最基本的Cell单元
 */
public class TNSocketSecureCell implements SocketSecureCell {

    private static final String TAG = LogTagUtils.logTag("TNSocketSecureCell");
    private final TNTunnelConnection mTNTunnelConnection;
    private final TNSecureManagerHelper mTNSecureManagerHelper;

    /**
     * 实例化
     * @param connection 对应connection
     * @param tnSecureManagerHelper 安全协议管理helper
     */
    public TNSocketSecureCell(TNTunnelConnection connection, TNSecureManagerHelper tnSecureManagerHelper) {
        this.mTNTunnelConnection = connection;
        this.mTNSecureManagerHelper = tnSecureManagerHelper;
    }

    /**
     * 写内容
     * @param protocolData protocolData
     * @return 是否成功
     */
    @Override
    public boolean writeSecure(SecureProtocolData protocolData) {
        Logger.shark(TAG, "writeSecure...");
        DebugManager.getInstance().log(DebugManager.LOG_TAG_SECURE_KEY, "handle with server for secure...");
        try {
            // Any failure while building or writing the package is logged and reported as false
            // instead of being thrown.
            mTNTunnelConnection.write(SPackage.from(mTNSecureManagerHelper.getProtocolData(protocolData)));
        } catch (Throwable throwable) {
            Logger.shark(TAG, "writeSecure err.", throwable);
            return false;
        }
        return true;
    }

    @Override
    public void readSecure(SocketSecureCell socketSecureCell) {

    }

    /**
     * connection是否已连接
     * @return connection是否已连接
     */
    @Override
    public boolean isSocketConnected() {
        // The cell counts as connected only when the connection is connected and not yet closed.
        return mTNTunnelConnection.isConnected() && !mTNTunnelConnection.isClosed();
    }

    @Override
    public void notifyMessage(Message message) {
        // do nothing
    }

    /**
     * 读取InetAddress
     * @return InetAddress
     */
    @Override
    public InetAddress getSecureSocketAddress() {
        SocketAddress socketAddress = mTNTunnelConnection.getAddress();
        // Returns null when the connection's SocketAddress is not an InetSocketAddress.
        if (socketAddress instanceof InetSocketAddress) {
            return ((InetSocketAddress) socketAddress).getAddress();
        }
        return null;
    }
}
