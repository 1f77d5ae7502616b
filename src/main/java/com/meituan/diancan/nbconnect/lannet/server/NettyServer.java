/*
 * Runs a singleton TCP server on the configured port with Netty and lets callers send messages to,
 * or drop, connected devices. startServer builds one message handler from the stored config and
 * listeners. It installs that handler, with a decoder, an encoder and an idle-time checker, on
 * every accepted connection. It then hands the bootstrap to bind, whose asynchronous listener sets
 * isInit and reports the outcome. The setters must run before startServer, because config and
 * listeners reach the handler only at that point; send and disConnect find a device's channel by
 * its remote address.
 */
package com.meituan.diancan.nbconnect.lannet.server;

import android.app.Application;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.util.Util;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.CustomDecoder;
import com.meituan.diancan.nbconnect.lannet.netty.CustomEncoder;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class NettyServer {

    /**
     * 服务初始化状态
     * 展示 开启服务/关闭服务 状态
     */
    private volatile boolean isInit;

    /**
     * Reflects only a completed successful bind; the flag is volatile because the bind listener
     * writes it on a Netty thread while callers read it on others.
     */
    public boolean isInit() {
        return isInit;
    }

    public void setApplication(Application application, boolean isDebug) {

    }


    /**
     * 当前ip地址
     * 用于展示绑定的ip地址
     */
    private String currentIp;

    /**
     * 初始化状态
     */
    private OnInitStateListener onInitStateListener;

    private OnMsgHandlerListener onMsgHandlerListener;

    private OnConnectStateListener onConnectStateListener;
    /**
     * 配置信息
     */
    private Config config;

    /**
     * 用于netty通道管理
     */
    private NioEventLoopGroup mWorkerGroup;

    /**
     * Holds the bind future: startServer treats a non-null unfinished future as a start in
     * progress, and shutDown checks its success to pick a teardown path.
     */
    private ChannelFuture channelFuture;

    /**
     * 消息处理类
     */
    private ServerMsgHandler serverMsgHandler;

    private NettyServer() {

    }


    private static NettyServer INSTANCE;

    /**
     * Double-checked creation under the class lock, so concurrent first callers still end up
     * sharing one instance.
     */
    public static NettyServer getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyServer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NettyServer();
                }
            }
        }
        return INSTANCE;
    }

    /**
     *
     * @param onInitStateListener 绑定初始化状态监听
     */
    public void setOnInitStateListener(OnInitStateListener onInitStateListener) {
        this.onInitStateListener = onInitStateListener;
    }

    public void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
    }

    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    public void setConfig(Config config) {
        this.config = config;
    }


    /**
     * 开启server服务
     */
    public void startServer() {
        // The address is refreshed on every call, so even the early "already initialised" report
        // carries the current IP.
        currentIp = Util.getIPAddress();
        if (isInit) {
            if (onInitStateListener != null) {
                onInitStateListener.onInit(true, currentIp, "已初始化");
            }
            return;
        }
        // A bind is still pending, so a repeated call returns with no callback; the first call's
        // listener will report the result.
        if (channelFuture != null && !channelFuture.isDone()) {
            return;
        }
        try {
            // One handler is created per start, and this same object is added to every accepted
            // channel's pipeline, so all connections share it.
            serverMsgHandler = new ServerMsgHandler();
            serverMsgHandler.setConfig(config);
            serverMsgHandler.setServerHandlerListener(onMsgHandlerListener);
            serverMsgHandler.setOnConnectStateListener(onConnectStateListener);

            // Only this one group is given to the bootstrap, so it both accepts connections and
            // serves their I/O.
            mWorkerGroup = new NioEventLoopGroup();
            ServerBootstrap bootstrap = new ServerBootstrap();
            // If setConfig was never called, config is null here; the resulting
            // NullPointerException is caught below and reported through onInit(false, ...).
            bootstrap.group(mWorkerGroup).localAddress(new InetSocketAddress(config.getPort()))
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel channel) throws Exception {
                            channel.pipeline().addLast("decoder", new CustomDecoder(1024 * 1024, 12, 4, 0, 0, false));
                            channel.pipeline().addLast("encoder", new CustomEncoder());
                            // Read, write and all-idle limits come from config in milliseconds; in
                            // Netty a value of 0 turns that check off.
                            channel.pipeline().addLast("ping", new IdleStateHandler(config.getReadTimeout(),
                                    config.getWriteTimeout(),
                                    config.getAidlTimeout(),
                                    TimeUnit.MILLISECONDS));
                            // The handler sits after the decoder and the idle checker, so it
                            // receives decoded messages and idle events.
                            channel.pipeline().addLast("handler", serverMsgHandler);
                        }
                    })
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .childOption(ChannelOption.SO_KEEPALIVE, true);

            // bind returns at once; success or failure is known only when its listener fires.
            bind(bootstrap, config.getPort());
        } catch (Exception e) {
            // This catch sees only synchronous setup failures; a failed bind arrives in the
            // listener's else branch instead.
            e.printStackTrace();
            if (onInitStateListener != null) {
                onInitStateListener.onInit(false, currentIp, "" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 绑定端口
     *
     * @param bootstrap 服务器启动辅助类
     * @param port 绑定端口号
     */
    public void bind(final ServerBootstrap bootstrap, final int port) {
        //绑定端口 开启服务
        channelFuture = bootstrap.bind(port).addListener(new GenericFutureListener<Future<? super Void>>() {
            @Override
            public void operationComplete(Future<? super Void> future) {
                if (future.isSuccess()) {
                    Timber.tag("netty").d("【" + currentIp + "】端口[" + port + "]绑定成功!");
                    // This is the only place isInit becomes true, and it happens before the
                    // listener is told of success.
                    isInit = true;
                    if (onInitStateListener != null) {
                        onInitStateListener.onInit(true, currentIp, "绑定成功");
                    }
                } else {
                    //服务端端口绑定失败
                    Timber.tag("netty").d("【" + currentIp + "】端口[" + port + "]绑定失败!");
                    if (onInitStateListener != null) {
                        onInitStateListener.onInit(false, currentIp, "端口绑定失败，服务端启动失败");
                    }
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param baseDevice sendTo
     * @param cmd        消息命令
     * @param msg        消息内容
     */
    public void send(BaseDevice baseDevice, int cmd, String msg) {
        // getInstance() is this same singleton, so this reads the object's own isInit.
        if (getInstance().isInit()) {
            // The listener is told of the message before it is written to the channel found by the
            // device's remote address.
            onMsgHandlerListener.onHandlerWriteMsg(baseDevice, new Message(serverMsgHandler.getIndex(), cmd, msg));
            ChannelGroups.send(ChannelGroups.getChannelByRemote(baseDevice.getRemoteAddress()), new Message(serverMsgHandler.getIndex(), cmd, msg));
        } else {
            NBLog.getInstance().d("服务未初始化");
        }
    }

    public void shutDown() {
        // Unless a bind has completed successfully, only the group of a failed start is released;
        // a pending start is not torn down here.
        if (channelFuture == null || !channelFuture.isSuccess()) {
            if (mWorkerGroup != null && (channelFuture == null || channelFuture.isDone())) {
                mWorkerGroup.shutdownGracefully();
            }
            return;
        }
        // Cleared before the callback below, so the listener receives false.
        isInit=false;
        if (channelFuture.channel() != null) {
            channelFuture.channel().closeFuture();
        }

        if (mWorkerGroup != null) {
            // Shutting the group down gracefully also closes the channels registered with it,
            // including the listening one. channelFuture stays set and done, so a later
            // startServer can bind again because isInit is false.
            mWorkerGroup.shutdownGracefully();
        }
        if (onInitStateListener != null) {
            onInitStateListener.onInit(isInit, currentIp, "server被关闭");
        }
    }


    public void disConnect(BaseDevice baseDevice) {
        if (baseDevice == null) {
            return;
        }
        // Only connection type 0 is handled; any other type returns with no action.
        if (baseDevice.getConnectType() == 0) {
            try {
                // The notice with command -2 goes out first, while the channel is still
                // registered, so the peer can react. If the server is not initialised, send only
                // logs and the cleanup below still runs.
                send(baseDevice, -2, "服务端主动断开");
                //断开连接
                //发送给远程设备指定信息 由其自行判断逻辑
                Channel channel = ChannelGroups.getChannelByRemote(baseDevice.getRemoteAddress());
                NettyDevice nettyDevice = new NettyDevice();
                nettyDevice.setChannel(channel);
                nettyDevice.setUuid(baseDevice.getUuid());
                nettyDevice.setDeviceName(baseDevice.getDeviceName());
                nettyDevice.setConnectType(baseDevice.getConnectType());
                //移除设备集合
                DeviceRepository.getInstance().remove(baseDevice.getRemoteAddress());
                //清理服务端的channel
                ChannelGroups.disConnect(baseDevice.getRemoteAddress());
            } catch (Throwable e) {
                // Any failure is printed and swallowed, so the caller gets no sign that the
                // disconnect failed.
                e.printStackTrace();
            }
        }
    }

}
