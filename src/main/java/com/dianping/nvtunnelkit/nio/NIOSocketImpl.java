/*
 * Adapts a non-blocking SocketChannel to the socket kit interface, with connect and read readiness
 * delivered through the selector helper chosen by the connection config. connect opens the channel
 * and registers connect interest with this object as delegate. The selector then calls
 * onConnectSuccess or onConnectFailed, which forward to the callback. setCallback must run before
 * connect, because it supplies the config used to look up that helper. Reads and writes feed byte
 * counts into traffic statistics.
 */
package com.dianping.nvtunnelkit.nio;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.ConnectionConfig.ReadMode;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.SocketTrafficStatistics;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.json.JSONObject;

public class NIOSocketImpl implements SocketKitDelegate, NIOSelectorDelegate {

    private static final String TAG = "NIOSocketImpl";
    /**
     * Single id passed to the callback's onReadable for every readiness event on this channel.
     */
    private static final int TCP_STREAM_ID = -1;
    private volatile Callback mCallback;
    private volatile SocketChannel mSocketChannel;
    private ConnectionConfig config;

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
        if (this.mCallback != null) {
            // Cached so connect and key registration use the config the callback supplies; it
            // stays unset if the callback is null.
            config = mCallback.config();
        }
    }

    @Override
    public void connect(long startTime, SocketAddress address) throws IOException {
        mSocketChannel = NIOSelectorHelper.selectorHelper(config).connect(address);
        NIOSelectorHelper.selectorHelper(config).registerKeyToSelector(mSocketChannel, SelectionKey.OP_CONNECT, this);
    }

    @Override
    public void connect(long startTime, SocketAddress address, ByteBuffer extraPayload) throws IOException {
    }

    @Override
    public int write(ByteBuffer src) throws IOException {

        // With loop send enabled, a buffer whose backing array is larger than the max single send
        // size is written repeatedly until drained, since one non-blocking write may send only
        // part of it.
        if (mCallback != null &&
                mCallback.config().isSupportLoopSend() &&
                src != null && src.array() != null &&
                src.array().length > mCallback.config().getMaxSingleSendSize()) {
            do {
                mSocketChannel.write(src);
            } while (src.hasRemaining());
        } else {
            mSocketChannel.write(src);
        }
        // After each write, read interest is re-armed unless the read mode is blocking.
        registerOpReadKeyToSelector(false);
        if (src != null) {
            // Counts limit(), the buffer's full extent, rather than the bytes written by this
            // call.
            SocketTrafficStatistics.updateWriteBytesSize(src.limit());
        }
        return -1;
    }

    @Override
    public int read(ByteBuffer dst, int streamId) throws IOException {
        int n;
        if (mSocketChannel == null) {
            n = -1;
        } else {
            n = mSocketChannel.read(dst);// when return -1  is EOF
        }
        // n is -1 at end of stream or when there is no channel, and it is passed to the statistics
        // unchanged.
        SocketTrafficStatistics.updateReadBytesSize(n);
        return n;
    }

    @Override
    public void close() throws IOException {
        if (mSocketChannel != null) {
            mSocketChannel.close();
            mSocketChannel.socket().close();
        }
    }

    @Override
    public boolean isConnected() {
        return mSocketChannel != null && mSocketChannel.isConnected();
    }

    @Override
    public void readyForNextRead(int streamId) {
        registerOpReadKeyToSelector(false);
    }

    // In blocking read mode the read interest is only registered when forced
    private void registerOpReadKeyToSelector(boolean force) {
        if (force || mCallback.config().getReadMode() != ReadMode.BLOCKING) {
            try {
                // Registration failures are logged and not rethrown.
                NIOSelectorHelper.selectorHelper(config).registerKeyToSelector(mSocketChannel, SelectionKey.OP_READ, this);
            } catch (Throwable e) {
                Logger.shark(TAG, e);
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        // In blocking mode, read interest is forced on here, once, after the connection is
        // established.
        if (mCallback.config().getReadMode() == ReadMode.BLOCKING) {
            registerOpReadKeyToSelector(true);
        }
        mCallback.onConnectSuccess(null);
    }

    @Override
    public void onConnectFailed(Throwable e) {
        mCallback.onConnectFailed(e);
    }

    @Override
    public void onReadable() {
        mCallback.onReadable(TCP_STREAM_ID);
    }

    @Override
    public boolean isBlockingMode() {
        return mCallback.config().getReadMode() == ReadMode.BLOCKING;
    }

    @Override
    public JSONObject getHandshakeTrace() {
        return null;
    }

    @Override
    public String getHandshakeInfo() {
        return null;
    }

    @Override
    public String getWaterFullInfo(int streamId) {
        return null;
    }

}
