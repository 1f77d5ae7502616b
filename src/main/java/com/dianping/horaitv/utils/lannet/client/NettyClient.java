/*
 * Singleton that owns the client connection. One Dispatcher, created with it, serves every
 * channel, and each connect call closes any old channel and starts a ClientConnectTask on a new
 * thread. Connection results arrive by two paths: from the connect future through
 * mConnectFutureListener, and from the Dispatcher through a wrapper that only forwards changes of
 * isConnected. Both paths update the shared isConnected flag, which send and connect also read or
 * clear. The no-argument connect reuses the address and listener stored by the two-argument one,
 * so the latter must run first.
 */
package com.dianping.horaitv.utils.lannet.client;

import android.util.Log;

import com.dianping.horaitv.utils.lannet.core.OnReceiveListener;
import com.dianping.horaitv.utils.lannet.core.OnServerConnectListener;
import com.dianping.horaitv.utils.lannet.data.Message;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.InetSocketAddress;

public class NettyClient {
    /**
     * The field is volatile so the double-checked creation in getInstance never hands out a partly
     * built instance.
     */
    private static volatile NettyClient INSTANCE;
    private static final String TAG = "netty";
    private InetSocketAddress mServerAddress;
    private boolean isConnected = false;
    private Dispatcher mDispatcher;
    private Channel mChannel;
    private OnServerConnectListener onServerConnectListener;

    private NettyClient() {
        mDispatcher = new Dispatcher();
    }

    public static NettyClient getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 连接服务器
     */
    public void connect(InetSocketAddress inetSocketAddress, OnServerConnectListener onServerConnectListener) {
        this.onServerConnectListener = onServerConnectListener;
        if (this.onServerConnectListener != null) {
            // While already connected, the caller is told of success at once and no new connection
            // is started. A null listener makes the whole call a no-op.
            if (isConnected) {
                this.onServerConnectListener.onConnectSuccess();
            } else {
                mDispatcher.setOnServerConnectListener(new OnServerConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        // Success and failure are forwarded only when they change isConnected, so
                        // repeated events from the Dispatcher reach the caller once.
                        if (!isConnected) {
                            isConnected = true;
                            onServerConnectListener.onConnectSuccess();
                        }
                    }

                    @Override
                    public void onConnectFailed(String failedMsg) {
                        if (isConnected) {
                            isConnected = false;
                            onServerConnectListener.onConnectFailed(failedMsg);
                        }
                    }
                });
                //初始化连接服务器的地址
                mServerAddress = inetSocketAddress;
                // A null address reports failure immediately; the Dispatcher listener set above
                // stays in place.
                if (mServerAddress == null) {
                    this.onServerConnectListener.onConnectFailed("主机IP地址失效，请重新登录");
                    return;
                } else {
                    closeOldChannel();
                    ClientConnectTask task = new ClientConnectTask();
                    task.setmDispatcher(mDispatcher);
                    task.setChannelFutureListener(mConnectFutureListener);
                    task.setmServerAddress(inetSocketAddress);
                    // Each attempt runs on its own thread, since ClientConnectTask sleeps and then
                    // connects inside run.
                    new Thread(task).start();
                }
            }
        }
    }

    public boolean isDoDisConnect() {
        return mDispatcher.isDoDisConnect();
    }

    public void setDoDisConnect(boolean isDoDisConnect) {
        mDispatcher.setDoDisConnect(isDoDisConnect);
    }

    /**
     * 连接成功和失败监听器
     */
    private ChannelFutureListener mConnectFutureListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture pChannelFuture) throws Exception {
            // Unlike the Dispatcher wrapper, this path notifies on every completion. A success
            // here and in channelActive can both reach the caller; ClientLanNeter's own flag drops
            // the second.
            if (pChannelFuture.isSuccess()) {
                mChannel = pChannelFuture.channel();
                if (onServerConnectListener != null) {
                    isConnected = true;
                    onServerConnectListener.onConnectSuccess();
                }
                Log.e(TAG, "operationComplete: connected!");
            } else {
                if (onServerConnectListener != null) {
                    isConnected = false;
                    onServerConnectListener.onConnectFailed(pChannelFuture.cause().getMessage());
                }
                Log.e(TAG, "operationComplete: connect failed!" + pChannelFuture.cause().getMessage());
            }
        }
    };

    public void connect() {
        // Requires the two-argument connect to have run, since onServerConnectListener is used
        // here without a null check.
        if (isConnected) {
            onServerConnectListener.onConnectSuccess();
        } else {
            if (mServerAddress == null) {
                onServerConnectListener.onConnectFailed("主机IP地址失效，请重新登录");
            } else {
                if (null != onServerConnectListener) {
                    // The Dispatcher's reconnect loop starts its attempts through this path, using
                    // the stored address.
                    closeOldChannel();
                    ClientConnectTask task = new ClientConnectTask();
                    task.setmDispatcher(mDispatcher);
                    task.setChannelFutureListener(mConnectFutureListener);
                    task.setmServerAddress(mServerAddress);
                    new Thread(task).start();
                }
            }
        }
    }
    // Closes a channel left open by an earlier connection before the next attempt opens another,
    // so the old socket is released before the shared Dispatcher takes the new one.
    private void closeOldChannel() {
        if (mChannel != null && mChannel.isOpen()) {
            mChannel.close();
        }
    }

    //断开连接
    public void disConnecte() {
        // Does nothing unless the channel is active. Otherwise it disconnects, cancels every
        // pending heartbeat and reconnect, and reports failure with an empty message.
        if (mChannel != null && mChannel.isActive()) {
            mChannel.disconnect();
            mDispatcher.stopReConnect();
            onServerConnectListener.onConnectFailed("");
        }

    }

    //发送数据
    public synchronized void send(Message msg) {
        // Each failed check below marks the client disconnected and reports failure, so the caller
        // learns of a dead link on its next send.
        if (mChannel == null) {
            Log.e(TAG, "send: channel is null");
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed("连接已断开");
            }
            return;
        }
        if (!mChannel.isWritable()) {
            Log.e(TAG, "send: channel is not Writable");
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed("连接已断开");
            }
            return;
        }
        if (!mChannel.isActive()) {//连接不成功的时候
            if (onServerConnectListener != null) {
                isConnected = false;
                onServerConnectListener.onConnectFailed(" 连接已断开");
            }
            Log.e(TAG, "send: channel is not active!");
            return;
        }
        //发送
        if (null != mChannel) {
            mChannel.writeAndFlush(msg);
            Log.d(TAG, "code:" + msg.getCode());
        }
    }


    //设置接收数据的监听器
    public void init(OnReceiveListener listener) {
        //接收数据监听的初始化，回调接口
        mDispatcher.holdListener(listener);
    }

    //设置心跳间隔
    public void setHeartBeatInterval(int heartBeatInterval) {
        // The new interval applies from the Dispatcher's next scheduled heartbeat.
        if (mDispatcher != null) {
            mDispatcher.setHeartBeatInterval(heartBeatInterval);
        }
    }
}
