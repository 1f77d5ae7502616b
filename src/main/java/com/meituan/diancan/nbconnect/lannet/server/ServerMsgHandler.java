/*
 * Runs the server side of a LAN connection in a Netty pipeline. It tracks each client channel in
 * ChannelGroups, answers client heartbeats, passes other messages to a listener, and turns
 * lifecycle and idle events into connection-status changes. Each event builds a fresh NettyDevice
 * from the channel, copies stored fields from DeviceRepository by remote address, and then writes
 * the new status back to the stored device. Repository updates mostly run on the Netty thread,
 * while listener and event-handler callbacks are posted to the Android main looper. One instance
 * serves all channels, so its listeners, its config and the static message count are shared.
 */
package com.meituan.diancan.nbconnect.lannet.server;

import android.os.Handler;
import android.os.Looper;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.core.event.IEventHandler;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;
import com.meituan.diancan.nbconnect.lannet.netty.NettyUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.ChannelInputShutdownEvent;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Marked sharable so one instance can sit in every channel's pipeline, which is why per-channel
 * data is rebuilt from the channel and the repository instead of being held in fields.
 */
@ChannelHandler.Sharable
public class ServerMsgHandler extends SimpleChannelInboundHandler<Object> {

    /**
     * Used without a null check in channelRead0, the heartbeat path and the idle paths, so it must
     * be set before clients send data.
     */
    private OnConnectStateListener onConnectStateListener;

    /**
     * Receives both normal messages and client disconnect messages. It must be set before clients
     * send either.
     */
    private OnMsgHandlerListener serverHandlerListener;

    /**
     * Bound to the main looper, so every runnable given to post runs on the Android main thread,
     * in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Taken from the config in setConfig. Most callers check it for null before use.
     */
    private IEventHandler iEventHandler;

    /**
     * Static, so the count is shared by all instances and all channels. It counts messages
     * received on grouped channels. Only when it would overflow is the group disconnected and the
     * count reset to 0.
     */
    private static final AtomicInteger atomicInteger = new AtomicInteger();

    /**
     * Supplies the server's uuid, name, ip and port, which are added to heartbeat replies and
     * stored on devices.
     */
    private Config config;

    /**
     * Returns the shared received-message count. replyHeartBit stamps this value on each heartbeat
     * reply as its index.
     */
    public int getIndex() {
        return atomicInteger.get();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        // A null message is ignored and nothing is flushed.
        if (null == msg) return;
        try {
            Channel channel = ctx.channel();
            if (msg instanceof Message) {
                // The increment, the limit check and the reset must run under one lock. Otherwise
                // two channels could both pass the limit check and disconnect the group twice.
                // Ordinary traffic from any number of channels never reaches the limit.
                synchronized (atomicInteger) {
                    // Messages from a channel that is not in ChannelGroups are still handled, but
                    // they are not counted.
                    if (ChannelGroups.contains(channel))
                        atomicInteger.incrementAndGet();
                    NBLog.getInstance().d(atomicInteger.get() + "\t" + ChannelGroups.size());
                    if (atomicInteger.get() == Integer.MAX_VALUE) {
                        ChannelGroups.disconnect();
                        atomicInteger.set(0);
                    }
                }
                // The device is built on the Netty thread before posting, so the runnable sees the
                // stored status as it was when the message arrived.
                final NettyDevice nettyDevice = getNettyChannel(channel);
                final Message message = (Message) msg;
                // All three cases run on the main thread. For a heartbeat this includes JSON
                // parsing, the reply write and the repository update.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // code 0: heartbeat, -1: client disconnects, otherwise a normal message
                        if (message.getCode() == 0) {
                            catchHeartDataFromClient(message, nettyDevice);
                        } else if (message.getCode() == -1) {
                            // When no device is stored for the address, no failure is reported,
                            // but onHandleDisConnect still runs and receives a null device.
                            BaseDevice device = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                            if (device != null) {
                                device.setDoDisConnect(true);
                                device.setConnectStatus(0);
                                DeviceRepository.getInstance().add(device);
                                // Reason code 4 marks a client-requested disconnect, set apart
                                // from the codes 0 and 3 used by the idle, shutdown and error
                                // paths.
                                onConnectStateListener.onConnectFailed(device, 4, "客户端主动断开");
                            }
                            serverHandlerListener.onHandleDisConnect(device, message);
                            // Closing the channel fires channelInactive, which sets status 0 again
                            // and sends its own failure report.
                            ctx.close();

                        } else {
                            serverHandlerListener.onHandlerReadMsg(nettyDevice, message);
                        }
                    }
                });
                // This flush runs before the posted runnable, so it does not carry the heartbeat
                // reply. replyHeartBit flushes that reply itself.
                channel.flush();
            } else {
                // Any object that is not a Message is logged and dropped, and nothing is written
                // back.
                NBLog.getInstance().d("异常协议", "无法识别该消息");
            }
        } catch (Throwable e) {
            // Exceptions are swallowed here, so a bad message never reaches exceptionCaught and
            // the channel stays open.
            e.printStackTrace();
        }
    }

    /**
     * Answers a heartbeat and marks its sender connected. The data must be a JSON object whose key
     * is the sender's remote address, holding uuid, name, clientIp and startTime. If that key is
     * missing, the heartbeat is logged and ignored, with no reply and no status change. A parse
     * error is caught and printed.
     */
    private void catchHeartDataFromClient(Message message, BaseDevice device) {
        try {
            String msg = message.getData();
            JSONObject msgBody = new JSONObject(msg);
            JSONObject client = msgBody.optJSONObject(device.getRemoteAddress());
            if (client == null) {
                NBLog.getInstance().e("心跳json解析失败");
                return;
            }
            // optString yields an empty value for absent fields, so a heartbeat without uuid or
            // name still counts as connected.
            String uuid = client.optString("uuid");
            String deviceName = client.optString("name");
            String remoteIp = client.optString("clientIp");
            // 追加server端信息
            client.put("server-uuid", config.getUUID());
            client.put("server-name", config.getDeviceName());
            client.put("server-ip", config.getIp());
            // The inner object, now carrying server-uuid, server-name and server-ip, is put back
            // under the same key before the body is serialized into the message.
            msgBody.put(device.getRemoteAddress(), client);
            message.setData(msgBody.toString());
            // The reply reuses the received Message object, so its data, code and index are
            // overwritten before it is sent.
            replyHeartBit(message, (NettyDevice) device);
            device.setConnectType(0);
            device.setUuid(uuid);
            device.setPort(config.getPort());
            device.setDeviceName(deviceName);
            // optLong gives 0 when startTime is absent, which makes time equal the server's
            // current epoch millis. With a start of 1000 and an end of 1500, time is 500 ms.
            long startTime = client.optLong("startTime");
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            NBLog.getInstance().d(deviceName + " uuid:" + uuid + " client-server 不同手机的本地时间有较大差异，这个耗时没多大意义， 心跳可能的耗时：" + time + " ms");
            device.setConnectStatus(2);
            // The stored device is rewritten only when its status is not already 2. A device that
            // is already connected keeps its stored name, uuid and port, but it is still added
            // again.
            BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
            if (savedDevice != null) {
                if (savedDevice.getConnectStatus() != device.getConnectStatus()) {
                    savedDevice.setConnectStatus(2);
                    savedDevice.setDeviceName(device.getDeviceName());
                    savedDevice.setUuid(device.getUuid());
                    savedDevice.setPort(device.getPort());
                    savedDevice.setConnectType(0);
                }
            } else {
                // With nothing stored, the freshly built NettyDevice itself becomes the stored
                // record.
                savedDevice = device;
            }
            DeviceRepository.getInstance().add(savedDevice);
            // Posted again, so these callbacks run on the main thread only after the current
            // runnable ends.
            post(new Runnable() {
                @Override
                public void run() {
                    onConnectStateListener.onConnectingOrSuccess(device, 2);
                    iEventHandler.onHandlerHeartBit(0, config.getDeviceName(), config.getUUID(), uuid, deviceName, remoteIp, startTime, endTime, time);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new NettyDevice around the channel on every call. It copies status, uuid, name,
     * connect type and port from the device stored under the channel's remote IP. With no stored
     * device, the new one keeps its defaults.
     */
    private NettyDevice getNettyChannel(Channel channel) {
        NettyDevice nettyDevice = new NettyDevice(channel);
        BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(NettyUtil.getRemoteIp(channel));
        if (savedDevice != null) {
            nettyDevice.setConnectStatus(savedDevice.getConnectStatus());
            nettyDevice.setUuid(savedDevice.getUuid());
            nettyDevice.setDeviceName(savedDevice.getDeviceName());
            nettyDevice.setConnectType(savedDevice.getConnectType());
            nettyDevice.setPort(savedDevice.getPort());
        }
        return nettyDevice;
    }

    /**
     * Turns the received heartbeat into its reply in place, using code 1 and the current shared
     * count as the index.
     */
    private void replyHeartBit(Message message, NettyDevice client) {
        try {
            message.setIndex(getIndex());
            message.setCode(1);
            client.getChannel().writeAndFlush(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the channel in ChannelGroups when the handler joins its pipeline. The contains
     * check keeps this call from adding the same channel twice.
     */
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        try {
            Channel channel = ctx.channel();
            if (!ChannelGroups.contains(channel)) {
                NBLog.getInstance().d("handlerAdded" + NettyUtil.getRemoteIp(ctx.channel()));
                ChannelGroups.add(channel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the channel from ChannelGroups when the handler leaves the pipeline, so closed
     * channels stop counting as group members.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        try {
            ChannelGroups.discard(ctx.channel());
            NBLog.getInstance().d("handlerRemoved" + NettyUtil.getRemoteIp(ctx.channel()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes writes queued on the Netty thread during the last read batch.
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        try {
            ctx.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the runnable on the main looper. It runs later, never before this method returns.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }


    /**
     * Turns idle and input-shutdown events into status 0 and failure reports, and calls super
     * first so the event still reaches later handlers. READER_IDLE closes the channel at once on
     * the Netty thread and reports code 0. WRITER_IDLE only notifies the event handler. ALL_IDLE
     * runs its repository update and close on the main thread and reports code 3. Input shutdown
     * reports code 3 and then closes; other events are only logged.
     */
    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        try {

            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】服务端检测超时 userEventTriggered%s", NettyUtil.getRemoteIp(ctx.channel()));
            final NettyDevice device = getNettyChannel(ctx.channel());

            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state().equals(IdleState.READER_IDLE)) {
                    device.setConnectStatus(0);
                    device.setDoDisConnect(false);
                    Timber.tag("netty").d("【" + remoteIp + "】服务端检测到读超时 READER_IDLE1%s", NettyUtil.getRemoteIp(ctx.channel()));
                    ctx.close();
                    BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
                    if (savedDevice != null) {
                        savedDevice.setDoDisConnect(false);
                        savedDevice.setConnectStatus(0);
                        DeviceRepository.getInstance().add(savedDevice);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null)
                                iEventHandler.onReaderIdle(device);
                            onConnectStateListener.onConnectFailed(device, 0, "网络质量较差");
                        }
                    });
                } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null)
                                iEventHandler.onWriterIdle(device);
                        }
                    });
                } else if (event.state().equals(IdleState.ALL_IDLE)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            device.setConnectStatus(0);
                            device.setDoDisConnect(false);
                            BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
                            if (savedDevice != null) {
                                savedDevice.setDoDisConnect(false);
                                savedDevice.setConnectStatus(0);
                                DeviceRepository.getInstance().add(savedDevice);
                            }
                            if (iEventHandler != null)
                                iEventHandler.onAllIdle(device);
                            // This runs on the main thread after posting, so the context is closed
                            // from outside the event loop.
                            if (ctx.channel() != null)
                                ctx.close();
                            onConnectStateListener.onConnectFailed(device, 3, "网络质量很差，准备自动重连");
                        }
                    });
                }
            } else if (evt instanceof ChannelInputShutdownEvent) {
                Channel channel = ctx.channel();
                device.setConnectStatus(0);
                BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(getNettyChannel(channel).getRemoteAddress());
                if (savedDevice != null) {
                    savedDevice.setConnectStatus(0);
                    DeviceRepository.getInstance().add(savedDevice);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (iEventHandler != null)
                            iEventHandler.channelInactive(device);
                        onConnectStateListener.onConnectFailed(device, 3, "远端已断开连接");
                    }
                });
                // The close comes after the post, so this report is queued ahead of the one
                // channelInactive posts once the channel goes inactive.
                channel.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the connection ends, including closes made by this handler itself. It sets status
     * 0, reports code 3, removes the channel from ChannelGroups and closes the context.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        try {
            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】netty server channelInactive");
            Channel channel = ctx.channel();
            final NettyDevice device = getNettyChannel(channel);
            device.setConnectStatus(0);
            BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(getNettyChannel(channel).getRemoteAddress());
            if (savedDevice != null) {
                savedDevice.setConnectStatus(0);
                DeviceRepository.getInstance().add(savedDevice);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (iEventHandler != null)
                        iEventHandler.channelInactive(device);
                    onConnectStateListener.onConnectFailed(device, 3, "已断开");
                }
            });

            if (ChannelGroups.contains(channel)) {
                ChannelGroups.discard(channel);
            }
            ctx.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a newly connected channel and marks it status 1 before any heartbeat arrives; a
     * heartbeat later raises it to 2. Both callbacks are null-checked, so activation works even
     * before the listeners are set.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        try {
            Channel channel = ctx.channel();
            ChannelGroups.add(channel);
            final NettyDevice device = getNettyChannel(channel);
            device.setConnectStatus(1);
            BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(getNettyChannel(ctx.channel()).getRemoteAddress());
            if (savedDevice != null) {
                savedDevice.setConnectStatus(1);
                DeviceRepository.getInstance().add(savedDevice);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (iEventHandler != null)
                        iEventHandler.channelActive(device);
                    if (onConnectStateListener != null)
                        onConnectStateListener.onConnectingOrSuccess(device, 1);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the failing channel from the group and lowers the shared count by one, floored at zero
     * (5 becomes 4, 0 stays 0). It then marks the device status 0, reports the cause with code 3
     * and closes the channel. A further error inside this method is only printed.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, final Throwable cause) throws Exception {
        try {
            cause.printStackTrace();
            ChannelGroups.discard(ctx.channel());
            atomicInteger.updateAndGet(count -> Math.max(count - 1, 0));
            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】netty server exceptionCaught" + cause.getLocalizedMessage());
            if (ctx.channel() != null) {
                try {
                    final NettyDevice device = getNettyChannel(ctx.channel());
                    device.setDoDisConnect(false);
                    device.setConnectStatus(0);
                    BaseDevice savedDevice = DeviceRepository.getInstance().getDeviceByRemoteAddress(device.getRemoteAddress());
                    if (savedDevice != null) {
                        savedDevice.setConnectStatus(0);
                        savedDevice.setDoDisConnect(false);
                        DeviceRepository.getInstance().add(savedDevice);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null)
                                iEventHandler.onExceptionCaught(device, cause);
                            if (onConnectStateListener != null)
                                onConnectStateListener.onConnectFailed(device, 3, cause.getLocalizedMessage());
                        }
                    });
                    ctx.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    void setServerHandlerListener(
            OnMsgHandlerListener serverHandlerListener) {
        this.serverHandlerListener = serverHandlerListener;
    }

    /**
     * Also pulls the event handler from the config, so replacing the config replaces the event
     * handler too. The config passed in must not be null.
     */
    public void setConfig(Config config) {
        this.config = config;
        this.iEventHandler = config.getEventHandler();
    }
}
