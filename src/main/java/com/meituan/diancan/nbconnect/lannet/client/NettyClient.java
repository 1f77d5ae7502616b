/*
 * Manages client-side LAN connections to peer devices over Netty and relays their connection state
 * and message events to listeners. The one shared instance comes from getInstance and should get a
 * Config and both listeners before connect is called: connect returns silently without a config
 * and throws without a connection listener. Each connect checks the address, reports a connecting
 * state, then runs a ClientConnectTask on a thread pool whose callback updates the device object
 * and its DeviceRepository record. Listener callbacks are posted to the handler owned by
 * ClientMsgHandler instead of being called on pool or Netty threads. Sending looks up the channel
 * registered in ChannelGroups for a remote address, and written messages are tracked until Netty
 * reports a successful write.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.util.Util;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;
import com.meituan.diancan.nbconnect.lannet.netty.NettyUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ConnectTimeoutException;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class NettyClient {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NettyClient INSTANCE;
    private Config config;
    private OnConnectStateListener onConnectStateListener;
    private OnMsgHandlerListener onMsgHandlerListener;
    // messages written but not yet confirmed as sent
    private HashMap<Message, Channel> messageHashMap = new HashMap<>();

    /**
     * Shared by every connection; it supplies the posting handler, the message api value and the
     * channel-to-device lookup used throughout this class.
     */
    private ClientMsgHandler mClientMsgHandler = new ClientMsgHandler();
    public Config getConfig() {
        return config;
    }

    private NettyClient() {
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static NettyClient getInstance() {
        if (INSTANCE == null) {
            synchronized (NettyClient.class) {
                if (INSTANCE == null)
                    INSTANCE = new NettyClient();
            }
        }
        return INSTANCE;
    }

    /**
     * The config is pushed into the message handler as well, so a later call replaces it for both.
     * newNettyDevice dereferences it for the port, so it must be set before any device is built.
     */
    public void setConfig(Config config) {
        this.config = config;
        mClientMsgHandler.setConfig(this.config);
    }

    public void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
        mClientMsgHandler.setOnMsgHandlerListener(this.onMsgHandlerListener);
    }

    /**
     * The handler gets a wrapper, not the listener itself, so its state events are re-posted onto
     * the handler. The wrapper reads the field when it runs, so a later call here also redirects
     * events raised by the handler.
     */
    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
        mClientMsgHandler.setOnConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onConnectingOrSuccess(final BaseDevice baseDevice, final int status) {

                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NettyClient.this.onConnectStateListener.onConnectingOrSuccess(baseDevice, status);

                    }
                });

            }

            @Override
            public void onConnectFailed(final BaseDevice baseDevice, final int errorType, final String failedMsg) {
                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NettyClient.this.onConnectStateListener.onConnectFailed(baseDevice, errorType, failedMsg);
                    }
                });

            }
        });
    }

    /**
     * Results arrive asynchronously through the connection listener; the call returns once the
     * task is queued. Bad addresses are reported with error type 2, connect failures with type 3,
     * and progress or success with status 1.
     */
    public void connect(final String ip, final int port) {
        if (config == null) {
            return;
        }
        if (onConnectStateListener == null) {
            throw new IllegalArgumentException("onConnectStateListener 不能为null");
        }
        // Empty and malformed addresses are handled the same way: any stored record for the
        // address is dropped from the repository and a type 2 failure is posted, so no connect
        // task is started.
        if (TextUtils.isEmpty(ip)) {
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                    if (savedDevice != null) {
                        DeviceRepository.getInstance().remove(savedDevice.getRemoteAddress());
                    }
                    NettyDevice device = newNettyDevice(ip);
                    device.setConnectStatus(0);
                    onConnectStateListener.onConnectFailed(device, 2, "IP地址无效，请重新连接");
                }
            });

            return;
        }

        if (!Util.checkIsIp(ip)) {
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                    if (savedDevice != null) {
                        DeviceRepository.getInstance().remove(savedDevice.getRemoteAddress());
                    }
                    NettyDevice device = newNettyDevice(ip);
                    device.setConnectStatus(0);
                    onConnectStateListener.onConnectFailed(device, 2, "IP地址无效，请重新连接");
                }
            });

            return;
        }

        // A fresh device object is built on every call. When the address is known, the stored
        // uuid, name and port are copied onto it. The stored port replaces the configured port set
        // by newNettyDevice, and the stored record is re-added with status 1.
        final NettyDevice nettyDevice = newNettyDevice(ip);
        BaseDevice deviceByRemote = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
        if (deviceByRemote != null) {
            nettyDevice.setUuid(deviceByRemote.getUuid());
            nettyDevice.setDeviceName(deviceByRemote.getDeviceName());
            nettyDevice.setPort(deviceByRemote.getPort());
            deviceByRemote.setConnectStatus(1);
            DeviceRepository.getInstance().add(deviceByRemote);
        }
        nettyDevice.setConnectStatus(1);
        // Posted before the task is queued, so for this call the listener sees the connecting
        // state before any success or failure callback.
        mClientMsgHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onConnectStateListener.onConnectingOrSuccess(nettyDevice, 1);
            }
        });


        // Timeouts come from the config. The task gets the shared handler so the new channel's
        // events are processed by it.
        ClientConnectTask task = new ClientConnectTask();
        task.setReadTimeOut(config.getReadTimeout());
        task.setWriteTimeout(config.getWriteTimeout());
        task.setAllIdleTimeOut(config.getAidlTimeout());
        task.setClientMsgHandler(mClientMsgHandler);
        task.setOnConnectListener(new ClientConnectTask.OnConnectListener() {
            @Override
            public void onSuccess(final ChannelFuture channelFuture) {
                // This callback gets a completed future whether or not the connect worked, so
                // success and failure are split on isSuccess here.
                final Channel channel = channelFuture.channel();
                if (channelFuture.isSuccess()) {
                    // The channel is attached to this call's device object, the same object passed
                    // to the listeners.
                    nettyDevice.setChannel(channel);
                    if (onConnectStateListener != null) {
                        nettyDevice.setConnectStatus(1);
                        BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                        if (savedDevice != null) {
                            savedDevice.setConnectStatus(1);
                            DeviceRepository.getInstance().add(savedDevice);
                        }
                        mClientMsgHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onConnectStateListener.onConnectingOrSuccess(nettyDevice, 1);
                            }
                        });

                    }
                } else {

                    if (channelFuture.isDone()) {
                        Timber.tag("netty").d("【" + ip + "】连接失败 isDone");
                    } else {
                        Timber.tag("netty").d("【" + ip + "】连接失败 failed");
                    }
                    // Close errors are only printed, so the failure is still reported below.
                    try {
                        channelFuture.channel().close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (onConnectStateListener != null) {
                        nettyDevice.setConnectStatus(0);
                        nettyDevice.setRemoteAddress(ip);
                        nettyDevice.setLocalAddress(Util.getIPAddress());
                        mClientMsgHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // When a stored record exists, it is reported instead of the
                                // freshly built device, so the listener gets the repository's
                                // object.
                                BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
                                if (savedDevice != null) {
                                    savedDevice.setConnectStatus(0);
                                    DeviceRepository.getInstance().add(savedDevice);
                                }else {
                                    savedDevice = nettyDevice;
                                }
                                savedDevice.setConnectStatus(0);
                                channelFuture.cause().printStackTrace();
                                String errorMessage;
                                // Netty's ConnectTimeoutException is a subclass of
                                // ConnectException, so it must be tested first or timeouts would
                                // get the other message. A timeout gives the retry-later text, any
                                // other ConnectException the check-the-address text, and every
                                // other cause a generic text.
                                if (channelFuture.cause() instanceof ConnectTimeoutException) {
                                    errorMessage = "连接超时，请稍后重试";
                                } else if (channelFuture.cause() instanceof ConnectException) {
                                    errorMessage = "链路不通，请检查ip地址";
                                } else {
                                    errorMessage = "无法连接，请稍后重试";
                                }
                                onConnectStateListener.onConnectFailed(savedDevice, 3, errorMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(final String failed) {
                // An empty reason is dropped with no callback. A non-empty one is reported with a
                // null device, so listeners must accept a null device here.
                if (TextUtils.isEmpty(failed)) {
                    return;
                }
                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectStateListener.onConnectFailed(null, 3, failed);
                    }
                });

            }
        });
        // The address is set after the callbacks, then the task is handed to the pool.
        task.setServerAddress(ip, port);
        pool.execute(task);

    }

    public void disConnectAll() {

    }

    /**
     * The notice with code -1 is sent first, while the channel is still open, and the channel is
     * disconnected last. Any Throwable, including one from a null device, is caught and printed,
     * so this method never throws.
     */
    public void disConnect(final BaseDevice device) {
        try {

            send(device.getRemoteAddress(), -1, "主设备主动断开了连接");
            mClientMsgHandler.disConnect(device);
            if (onConnectStateListener != null) {

                // Both the passed device and any stored record are set to status 0 and flagged as
                // deliberately disconnected before the listener gets error type 4.
                mClientMsgHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        device.setConnectStatus(0);
                        device.setDoDisConnect(true);
                        BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
                        if (savedDevice != null) {
                            savedDevice.setConnectStatus(0);
                            savedDevice.setDoDisConnect(true);
                            DeviceRepository.getInstance().add(savedDevice);
                        }
                        onConnectStateListener.onConnectFailed(device, 4, "主设备主动断开了连接");
                    }
                });

            }
            Channel channel = ChannelGroups.getChannelByRemote(device.getRemoteAddress());
            if (channel != null) {
                channel.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the instance, the same lock as the channel overload and its write listener.
     * The message listener is notified before any write is tried, so it hears of the message even
     * when no channel is registered for the address and nothing is sent.
     */
    public synchronized void send(String ip, int code, String msg) {
        final Channel channel = ChannelGroups.getChannelByRemote(ip);
        final BaseDevice baseDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(ip);
        mClientMsgHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onMsgHandlerListener.onHandlerWriteMsg(baseDevice, new Message(mClientMsgHandler.getMsgApi(), code, msg));
            }
        });
        // The written message is built apart from the listener's copy and takes an extra leading 1
        // argument.
        Message message = new Message(1, mClientMsgHandler.getMsgApi(), code, msg);
        send(channel, message);
    }

    /**
     * A null channel is ignored. A channel that is not writable or not active is closed and a type
     * 1 failure with empty text is posted for the device the handler maps it to; only a usable
     * channel is written to.
     */
    public synchronized void send(final Channel channel, final Message msg) {
        if (channel == null) {
            return;
        }
        if (!channel.isWritable()) {
            channel.close();
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onConnectStateListener.onConnectFailed(mClientMsgHandler.getNettyChannel(channel)
                            , 1, "");
                }
            });
            return;
        }
        if (!channel.isActive()) {
            channel.close();
            mClientMsgHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onConnectStateListener.onConnectFailed(mClientMsgHandler.getNettyChannel(channel)
                            , 1, "");
                }
            });

            return;
        }

        // The entry is added after the write starts but before the listener is attached. The
        // listener takes the instance lock that this synchronized method holds, so even a write
        // that finishes at once cannot remove the entry before it is added.
        final ChannelFuture channelFuture = channel.writeAndFlush(msg);
        messageHashMap.put(msg, channel);

        channelFuture.addListener(new GenericFutureListener<Future<? super Void>>() {
            @Override
            public void operationComplete(Future<? super Void> future) throws Exception {
                String ip = NettyUtil.getRemoteIp(channelFuture.channel());
                synchronized (NettyClient.this) {
                // Only a successful write removes the entry. The logged size is read before
                // removal, so one message sent on an otherwise idle client logs size 1.
                if (future.isSuccess()) {
                    Timber.tag("netty").d("【" + ip + "】msg send successed msg:%s \nsize:%d", msg.toString(), messageHashMap.size());

                    messageHashMap.remove(msg);
                } else {
                    if (!future.isDone()) {
                        Timber.tag("netty").d("【" + ip + "】msg send 成功或者出错 done msg:%s \nsize:%d", msg.toString(), messageHashMap.size());

                    } else {
                        // A finished failed write is reported to the config's event handler with a
                        // device rebuilt from the channel's remote ip. The config null check also
                        // guards newNettyDevice, which reads the port from the config. The entry
                        // is left in the map on this path.
                        mClientMsgHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (config != null) {
                                    config.getEventHandler().onExceptionCaught(newNettyDevice(NettyUtil.getRemoteIp(channel))
                                            , new IllegalArgumentException("消息发送失败"));
                                }
                                synchronized (NettyClient.this) {
                                    Timber.tag("netty").d("【" + ip + "】msg send failed done msg:%s \nsize:%d", msg.toString(), messageHashMap.size());
                                }
                            }
                        });

                    }
                }
                }
            }
        });
    }


    /**
     * Builds a device with no channel attached. Remote and local addresses are set only for a
     * non-empty address. Uuid, name and status are copied from any stored record, and the port
     * always comes from the config, so a null config throws here.
     */
    private NettyDevice newNettyDevice(@NonNull final String remoteAddress) {

        NettyDevice device = new NettyDevice(null);
        if (!TextUtils.isEmpty(remoteAddress)) {
            device.setRemoteAddress(remoteAddress);
            device.setLocalAddress(Util.getIPAddress());

        }
        BaseDevice deviceByRemote = DeviceRepository.getInstance().getDeviceByRemoteAddress(remoteAddress);
        if (deviceByRemote != null) {
            device.setUuid(deviceByRemote.getUuid());
            device.setDeviceName(deviceByRemote.getDeviceName());
            device.setConnectStatus(deviceByRemote.getConnectStatus());
        }
        device.setPort(config.getPort());
        return device;
    }

    /**
     * Shared by all connect calls, one task per call. With ten threads, an eleventh connect
     * attempt running at the same time waits for a free thread.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(10);
}
