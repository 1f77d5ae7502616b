/*
 * Lets a tunnel connection serve as the cell for secure data. Outgoing secure data becomes
 * protocol data through the helper, is framed as a binary layer and is written on the connection.
 * Connection state and the remote IP come from that same connection. Reading and message
 * notification do nothing here.
 */
package com.dianping.nvnetwork.tnold;

import android.os.Message;

import com.dianping.nvbinarytunnel.BinaryPacker;
import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TNV2SocketSecureCell implements SocketSecureCell {

    private static final String TAG = LogTagUtils.logTag("TNV2SocketSecureCell");

    private final TNBaseConnection mTNTunnelConnection;
    private final TNSecureManagerHelper mTNSecureManagerHelper;

    public TNV2SocketSecureCell(TNBaseConnection mTNTunnelConnection, TNSecureManagerHelper mTNSecureManagerHelper) {
        this.mTNTunnelConnection = mTNTunnelConnection;
        this.mTNSecureManagerHelper = mTNSecureManagerHelper;
    }

    @Override
    public boolean writeSecure(SecureProtocolData secureData) {
        Logger.shark(TAG, "writeSecure...");
        // Any error in building, framing or writing is logged and returned as false rather than
        // thrown, so callers see a failure only through the return value.
        try {
            ByteBuffer bb = BinaryPacker.encapsulateBinaryLayerFrame(BinarySPackage.from(mTNSecureManagerHelper.getProtocolData(secureData)));
            mTNTunnelConnection.write(SPackage.from(bb));
            return true;
        } catch (Throwable e) {
            Logger.shark(TAG, "writeSecure err.", e);
        }
        return false;
    }

    @Override
    public void readSecure(SocketSecureCell notify) {
    }

    @Override
    public boolean isSocketConnected() {
        // The connection counts as usable only while it is connected and not yet closed.
        return mTNTunnelConnection.isConnected() &&!mTNTunnelConnection.isClosed();
    }

    @Override
    public InetAddress getSecureSocketAddress() {
        SocketAddress sockAddr = mTNTunnelConnection.getAddress();
        // Only an InetSocketAddress carries an IP, so any other address type, or null, gives null.
        if (sockAddr instanceof InetSocketAddress) {
            return ((InetSocketAddress) sockAddr).getAddress();
        }
        return null;
    }

    @Override
    public void notifyMessage(Message msg) {

    }
}
