/*
 * Opens one Netty TCP client connection per run to an address given through setServerAddress, and
 * reports the outcome to an OnConnectListener. The address, message handler and listener must be
 * set before run is called, since run and connect read them directly. run waits 500 ms, builds the
 * event loop group and bootstrap if they are missing, then calls connect. connect starts an
 * asynchronous connect, and the result reaches the listener from the Netty callback. If run
 * throws, the group is shut down, both fields are cleared, and onFailed is called on the thread
 * that ran the task.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import com.meituan.diancan.nbconnect.lannet.netty.CustomDecoder;
import com.meituan.diancan.nbconnect.lannet.netty.CustomEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Each run makes one connection attempt. The event loop group and bootstrap are built on the first
 * run and reused by later runs on the same task, and built again after a run fails.
 */
public class ClientConnectTask implements Runnable {

    private NioEventLoopGroup mWorkerGroup;//客户端线程池
    private Bootstrap mBootstrap;
    private OnConnectListener onConnectListener;
    private ClientMsgHandler mClientMsgHandler;

    /**
     * Read, write and all-idle timeouts are in milliseconds, so the default of 60 means 60 ms. In
     * IdleStateHandler a value of 0 turns that check off.
     */
    private long readTimeOut = 60L;
    private long writeTimeout = 60L;
    private long allIdleTimeOut = 60L;

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setAllIdleTimeOut(long allIdleTimeOut) {
        this.allIdleTimeOut = allIdleTimeOut;
    }

    public void setClientMsgHandler(ClientMsgHandler clientMsgHandler) {
        mClientMsgHandler = clientMsgHandler;
    }

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    @Override
    public void run() {
        try {
            // An interrupt during this sleep falls into the catch block below, so it is reported
            // like a failed connection.
            Thread.sleep(500);
            if (mWorkerGroup == null) {
                mWorkerGroup = new NioEventLoopGroup();
            }
            if (mBootstrap == null) {
                mBootstrap = new Bootstrap()
                        .group(mWorkerGroup)
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY, true)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel channel) throws Exception {
                                // This runs for each new channel and reads the timeout fields at
                                // that moment, so setter calls made before a later connect apply
                                // even when the bootstrap is reused.
                                ChannelPipeline pipeline = channel.pipeline();
                                // idle timeouts are in milliseconds
                                pipeline.addLast(
                                        "ping",
                                        new IdleStateHandler(
                                                readTimeOut,
                                                writeTimeout,
                                                allIdleTimeOut,
                                                TimeUnit.MILLISECONDS
                                        )
                                );

                                pipeline.addLast(
                                        "decoder",
                                        new CustomDecoder(
                                                1024 * 1024,
                                                12,
                                                4,
                                                0,
                                                0,
                                                false
                                        )
                                );

                                pipeline.addLast(
                                        "encoder",
                                        new CustomEncoder()
                                );

                                // The same handler instance is added to the pipeline of every
                                // channel this bootstrap creates.
                                pipeline.addLast(
                                        "handler",
                                        mClientMsgHandler
                                );
                            }
                        }).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
            }
            // The stored port is passed unchanged; any wrapping happens only on connect's local
            // copy.
            connect(mBootstrap, port);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag("netty").d("【" + ip + "】connect " + e.getLocalizedMessage());
            try {
                if (mWorkerGroup != null) {
                    // sync blocks until the group has finished shutting down, so no old event loop
                    // threads are left running before a new group is built.
                    mWorkerGroup.shutdownGracefully().sync();
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                // Restores the interrupt flag that the caught InterruptedException cleared, so
                // callers can still see it.
                Thread.currentThread().interrupt();
            }
            // Clearing both fields makes the next run build a fresh group and bootstrap.
            mWorkerGroup = null;
            mBootstrap = null;
            onConnectListener.onFailed(e.getLocalizedMessage());
        }
    }

    private void connect(Bootstrap bootstrap, int port) {
        // ports beyond the scan range wrap back to its start
        if (port > 8360) {
            // For example, 8361 becomes 8340 while 8360 stays as it is. The field port keeps its
            // original value.
            port = 8340;
        }
        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
        Timber.tag("netty").d("【" + ip + "】connect " + ip + ":" + port);
        // connect returns at once, and operationComplete later runs on a Netty event loop thread,
        // not on the thread that called run.
        bootstrap.connect(inetSocketAddress).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) throws Exception {
                if (channelFuture.isSuccess()) {
                    onConnectListener.onSuccess(channelFuture);
                } else {
                    channelFuture.channel().close();
                    // A failed connect also goes to onSuccess with the failed future, so the
                    // listener has to check isSuccess itself.
                    onConnectListener.onSuccess(channelFuture);
                    Thread.sleep(500);
                }
            }
        });
    }

    /**
     * Set by setServerAddress and read by both run, for logging, and connect.
     */
    private String ip;
    private int port;

    public void setServerAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    interface OnConnectListener {
        void onSuccess(ChannelFuture future);
        void onFailed(String msg);
    }
}
