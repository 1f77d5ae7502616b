/*
 * Opens one TCP connection to the server on the thread it runs on. The Netty worker group and
 * Bootstrap are static: the first task that runs builds them, and every later task reuses them.
 * Each run just calls connect and hands the resulting future to the listener set through
 * setChannelFutureListener. The setters must be called before run. If setup or the connect call
 * throws, both statics are torn down, and the next task rebuilds them.
 */
package com.dianping.horaitv.utils.lannet.client;

import com.dianping.horaitv.utils.lannet.core.Config;
import com.dianping.horaitv.utils.lannet.core.CustomDecoder;
import com.dianping.horaitv.utils.lannet.core.CustomEncoder;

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

public class ClientConnectTask implements Runnable {
    private static final String TAG = "client";
    private InetSocketAddress mServerAddress;
    private static Bootstrap mBootstrap;//客户端启动实例
    private static NioEventLoopGroup mWorkerGroup;//客户端的工作线程组
    private Dispatcher mDispatcher;
    private ChannelFutureListener channelFutureListener;

    public void setmServerAddress(InetSocketAddress mServerAddress) {
        this.mServerAddress = mServerAddress;
    }

    public void setmDispatcher(Dispatcher mDispatcher) {
        this.mDispatcher = mDispatcher;
    }

    public void setChannelFutureListener(ChannelFutureListener channelFutureListener) {
        this.channelFutureListener = channelFutureListener;
    }

    @Override
    public void run() {
        try {
            // Each attempt waits half a second before connecting. An interrupt here lands in the
            // catch block and resets the shared group.
            Thread.sleep(500);
            if (mWorkerGroup == null) {
                mWorkerGroup = new NioEventLoopGroup();
            }
            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                // The initializer is built only once, so the pipeline installs the Dispatcher held
                // by the first task. A different Dispatcher set on a later task never reaches the
                // pipeline.
                mBootstrap.group(mWorkerGroup)
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY, true)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel socketChannel) throws Exception {//通道初始化时配置处理链
                                ChannelPipeline pipeline = socketChannel.pipeline();
                                //按长度字段拆帧的解码器
                                pipeline.addLast("decoder", new CustomDecoder(Config.MAX_FRAME_LENGTH, Config.LENGTH_FIELD_OFFSET, Config.LENGTH_FIELD_LENGTH, Config.LENGTH_ADJUSTMENT, Config.INITIAL_BYTES_TO_STRIP, false));
                                pipeline.addLast("encoder", new CustomEncoder());
                                // Reader, writer and all-idle events each fire after 60 seconds
                                // without the matching traffic. The Dispatcher after it turns them
                                // into reconnect, heartbeat and failure handling.
                                pipeline.addLast("ping", new IdleStateHandler(60, 60, 60, TimeUnit.SECONDS));
                                pipeline.addLast("handler", mDispatcher);
                            }
                        })
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
            }
            ChannelFuture future = mBootstrap.connect(mServerAddress);
            future.addListener(channelFutureListener);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (mWorkerGroup != null) {
                    mWorkerGroup.shutdownGracefully().sync();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
            }
            // Clearing both fields forces the next task to create a new group and Bootstrap
            // instead of reusing a shut-down one.
            mWorkerGroup = null;
            mBootstrap = null;
        }
    }
}
