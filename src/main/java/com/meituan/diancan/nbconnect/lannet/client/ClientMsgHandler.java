/*
 * Client-side Netty handler for a LAN device link that turns channel lifecycle events, idle events
 * and incoming Message objects into device status changes, repository writes and listener
 * callbacks. Most listener work is posted to a Handler on the Android main looper, so callbacks
 * and the per-device heartbeat and reconnect tasks run on one thread. For each remote address it
 * keeps one HeartTask and one ReConnectTask in concurrent maps. sendHeartBit cancels a pending
 * reconnect and posts the heartbeat, while reConnect cancels the heartbeat and schedules a
 * reconnect after the configured interval. setConfig and the connect-state listener must be set
 * before a channel becomes active, because both are used without setup checks in these paths.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * One instance can sit in several pipelines at once, so per-device data lives in the address-keyed
 * maps or is rebuilt per event through getNettyChannel; msgApi and lastReceiveMsgTime are shared
 * by every channel.
 */
@ChannelHandler.Sharable
public class ClientMsgHandler extends SimpleChannelInboundHandler<Object> {

    /**
     * Copied from config in setConfig and may be null; each use below checks for null first.
     */
    private IEventHandler iEventHandler;
    /**
     * Called without a null check in posted callbacks, so it must be set before any channel event
     * arrives.
     */
    private OnConnectStateListener onConnectStateListener;
    /**
     * While this is null, channelRead0 drops every message, including heartbeat replies and the -2
     * disconnect code.
     */
    private OnMsgHandlerListener onMsgHandlerListener;
    /**
     * Index of the most recent Message read on any channel, written on the main thread and read
     * through getMsgApi.
     */
    private int msgApi = 0;
    private Config config;
    /**
     * One reconnect task per remote address, created on first need in reConnect and reused
     * afterwards, so removeCallbacks can find the exact instance that was posted.
     */
    private ConcurrentHashMap<String, ReConnectTask> reConnectRunMap = new ConcurrentHashMap<>();
    /**
     * One heartbeat task per remote address, created in sendHeartBit and rebound to the newest
     * device wrapper on later calls.
     */
    private ConcurrentHashMap<String, HeartTask> heartTaskHashMap = new ConcurrentHashMap<>();
    /**
     * Wall-clock millis of the last Message read, updated on the main thread.
     */
    private long lastReceiveMsgTime = 0;

    /**
     * Main-looper handler that orders all posted callbacks and tasks; removal works by instance,
     * which is why tasks are kept in the maps.
     */
    private Handler handler;

    /**
     * Binds posted work to the main looper, whichever Netty event-loop thread does the posting.
     */
    public ClientMsgHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Also caches the config's event handler; config is dereferenced when messages, heartbeats and
     * reconnects are handled, so this must run first.
     */
    public void setConfig(Config config) {
        this.config = config;
        this.iEventHandler = config.getEventHandler();
    }

    public int getMsgApi() {
        return msgApi;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        this.onConnectStateListener = onConnectStateListener;
    }

    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, final Object msg) throws Exception {
        if (msg == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != onMsgHandlerListener) {
                        if (msg instanceof Message) {
                            // A fresh wrapper is built per message, so anything set on it lasts
                            // beyond this callback only if it is written to the repository.
                            NettyDevice nettyDevice = getNettyChannel(ctx.channel());
                            Message message = ((Message) msg);
                            lastReceiveMsgTime = System.currentTimeMillis();
                            msgApi = message.getIndex();
                            // Heartbeat replies are recognised by the code taken from config and
                            // never reach onHandlerReadMsg.
                            if (message.getCode() == config.getHeartBitCodeFromServer()) {
                                catchHeartReplyFromServer(nettyDevice, message);
                            } else if (message.getCode() == -2) {
                                // Cancelling this address's tasks before the close keeps a queued
                                // heartbeat from firing on a channel that is going away; the
                                // repository record's doDisConnect flag set below is what
                                // channelInactive later copies onto its device.
                                removeAllTask(nettyDevice);
                                //设置为主动断开
                                nettyDevice.setDoDisConnect(true);
                                BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                                if (deviceByRemoteAddress != null) {
                                    deviceByRemoteAddress.setDoDisConnect(true);
                                    deviceByRemoteAddress.setConnectStatus(0);
                                    //持久化状态到本地
                                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                                    // Reason code 4 is used only for this server-initiated
                                    // disconnect.
                                    onConnectStateListener.onConnectFailed(deviceByRemoteAddress, 4, "服务端主动断开");
                                }
                                onMsgHandlerListener.onHandleDisConnect(nettyDevice, message);
                                // Closing an active channel makes Netty fire channelInactive,
                                // which posts its own failure callback and reconnect.
                                nettyDevice.getChannel().close();
                            } else {
                                onMsgHandlerListener.onHandlerReadMsg(nettyDevice, (Message) msg);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        ctx.flush();
    }

    private void removeAllTask(BaseDevice device) {
        // Only this device's heartbeat and reconnect tasks are removed from the shared
        // main-thread handler; other devices' tasks and posted callbacks stay.
        ReConnectTask reConnectTask = reConnectRunMap.get(device.getRemoteAddress());
        if (reConnectTask != null) {
            handler.removeCallbacks(reConnectTask);
        }

        HeartTask heartTask = heartTaskHashMap.get(device.getRemoteAddress());
        if (heartTask != null) {
            handler.removeCallbacks(heartTask);
        }
    }

    /**
     * 封装channel，构造attribute
     */
    public NettyDevice getNettyChannel(Channel channel) {
        // Builds a new wrapper on each call and copies status, name, uuid and port from the
        // repository record found by remote IP; with no record the wrapper keeps the defaults set
        // by NettyDevice, and doDisConnect is never copied here.
        NettyDevice device = new NettyDevice(channel);
        BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(NettyUtil.getRemoteIp(channel));
        if (deviceByRemoteAddress != null) {
            device.setConnectStatus(deviceByRemoteAddress.getConnectStatus());
            device.setDeviceName(deviceByRemoteAddress.getDeviceName());
            device.setUuid(deviceByRemoteAddress.getUuid());
            device.setPort(deviceByRemoteAddress.getPort());//设置服务端的port进channel里面
        }
        return device;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        try {
            final String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            if (ctx.channel() == null) return;
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state().equals(IdleState.READER_IDLE)) {
                    // For read idle, status is reset on the event loop and a reconnect is
                    // scheduled before the close; the channelInactive that follows calls reConnect
                    // again, which removes and reposts the same task, so the delay counts from
                    // that second call.
                    nettyDevice.setConnectStatus(0);
                    nettyDevice.setDoDisConnect(false);
                    Timber.tag("netty").d("【" + remoteIp + "】READER_IDLE2 重连 ");
                    reConnect(nettyDevice);
                    ctx.close();
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setDoDisConnect(false);
                        deviceByRemoteAddress.setConnectStatus(0);
                        //持久化状态到本地
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null) {
                                iEventHandler.onReaderIdle(nettyDevice);
                            }
                            // Reason code 0 is used only for this read-idle failure.
                            onConnectStateListener.onConnectFailed(nettyDevice, 0, "设备[" + nettyDevice.getDeviceName() + "]连接异常，请检查TV端网络设置");
                        }
                    });
                } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (iEventHandler != null) {
                                iEventHandler.onWriterIdle(nettyDevice);
                            }
                        }
                    });
                    // A write-idle period triggers a heartbeat right away, and sendHeartBit also
                    // cancels any pending reconnect for this address.
                    sendHeartBit(nettyDevice);
                } else if (event.state().equals(IdleState.ALL_IDLE)) {
                    // For all idle, the status reset, close, failure callback and reconnect all
                    // run later on the main thread rather than on the event loop.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            nettyDevice.setConnectStatus(0);
                            nettyDevice.setDoDisConnect(false);
                            BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                            if (deviceByRemoteAddress != null) {
                                deviceByRemoteAddress.setDoDisConnect(false);
                                deviceByRemoteAddress.setConnectStatus(0);
                                //持久化状态到本地
                                DeviceRepository.getInstance().add(deviceByRemoteAddress);
                            }
                            if (iEventHandler != null) {
                                iEventHandler.onAllIdle(nettyDevice);
                            }
                            if (ctx.channel() != null) {
                                ctx.close();
                            }
                            onConnectStateListener.onConnectFailed(nettyDevice, 3, "网络质量很差，准备自动重连");
                            reConnect(nettyDevice);
                        }
                    });
                }
            } else if (evt instanceof ChannelInputShutdownEvent) {
                // Input shutdown means the remote side stopped sending; the device is marked 0 and
                // the channel closed, and the reconnect comes from the channelInactive that the
                // close triggers.
                Channel channel = ctx.channel();
                nettyDevice.setConnectStatus(0);
                BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(getNettyChannel(channel).getRemoteAddress());
                if (deviceByRemoteAddress != null) {
                    deviceByRemoteAddress.setConnectStatus(0);
                    //持久化状态到本地
                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (iEventHandler != null) {
                            iEventHandler.channelInactive(nettyDevice);
                        }
                        onConnectStateListener.onConnectFailed(nettyDevice, 3, "远端已断开连接");
                    }
                });
                channel.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from event-loop threads and the main thread; synchronized keeps the get-then-put on
     * the map from creating two tasks for one address. Example: with an interval of 3000 ms, calls
     * at t=0 and t=1000 leave a single run at t=4000, since the second call removes the first
     * posting.
     */
    private synchronized void reConnect(BaseDevice device) {
        HeartTask heartTask = heartTaskHashMap.get(device.getRemoteAddress());
        if (heartTask != null) {
            handler.removeCallbacks(heartTask);
        }
        ReConnectTask reConnectTask = reConnectRunMap.get(device.getRemoteAddress());
        if (reConnectTask == null) {
            reConnectTask = new ReConnectTask(device, handler, config);
            reConnectRunMap.put(device.getRemoteAddress(), reConnectTask);
        } else {
            handler.removeCallbacks(reConnectTask);
        }
        handler.postDelayed(reConnectTask, config.getReConnectTimeInterval());
    }

    /**
     * Posts the heartbeat with no delay; a second call for the same address first removes the
     * earlier posting, so only one copy is queued.
     */
    private void sendHeartBit(NettyDevice device) {
        ReConnectTask reConnectTask = reConnectRunMap.get(device.getRemoteAddress());
        if (reConnectTask != null) {
            handler.removeCallbacks(reConnectTask);
        }
        HeartTask heartTask = heartTaskHashMap.get(device.getRemoteAddress());
        if (heartTask == null) {
            heartTask = new HeartTask(device, handler, config);
            heartTaskHashMap.put(device.getRemoteAddress(), heartTask);
        } else {
            handler.removeCallbacks(heartTask);
            // Rebinds the reused task to the newest wrapper so it acts on the current channel
            // after a reconnect.
            heartTask.setChannel(device);
        }
        handler.post(heartTask);
    }


    /**
     * 感知服务端的心跳回复
     */
    private void catchHeartReplyFromServer(BaseDevice nettyDevice, Message message) {
        try {
            String data = message.getData();
            JSONObject object = new JSONObject(data);
            // When the reply has no entry for this client's local address, it is ignored without
            // logging.
            if (object.has(nettyDevice.getLocalAddress())) {
                JSONObject serverObject = object.optJSONObject(nettyDevice.getLocalAddress());
                if (serverObject == null) {
                    NBLog.getInstance().e("心跳json解析失败");
                    return;
                }
                long startTime = serverObject.optLong("startTime");
                String clientUuid = serverObject.optString("uuid");
                String serverUuid = serverObject.optString("server-uuid");
                String serverName = serverObject.optString("server-name");
                String serverIp = serverObject.optString("server-ip");
                long endTime = System.currentTimeMillis();
                // Round trip in ms, e.g. startTime 1000 and now 1045 give 45; optLong returns 0
                // when startTime is missing, so the result is then the full current epoch millis.
                long totalTime = endTime - startTime;

                nettyDevice.setUuid(serverUuid);
                nettyDevice.setDeviceName(serverName);
                nettyDevice.setPort(config.getPort());
                // Status 2 is set on the wrapper before the uuid check, but is stored and reported
                // only if the check passes.
                nettyDevice.setConnectStatus(2);
                if (TextUtils.equals(clientUuid, config.getUUID())) {
                    //心跳成功回调
                    StringBuilder builder = new StringBuilder();
                    builder.append(nettyDevice.getDeviceName());
                    builder.append("\n");
                    builder.append("current_uuid").append(":").append(config.getUUID());
                    builder.append("\n");
                    builder.append("client_uuid").append(":").append(clientUuid);
                    builder.append("\n");
                    builder.append("server_uuid").append(":").append(serverUuid);
                    builder.append("\n");
                    builder.append("server_name").append(":").append(serverName);
                    builder.append("\n");
                    builder.append("client->server->client: 耗时统计：").append(totalTime).append("ms ");
                    builder.append("\n");
                    builder.append("server_IP：").append(nettyDevice.getRemoteAddress());
                    builder.append(message.getData());
                    NBLog.getInstance().d(builder.toString());

                    if (TextUtils.isEmpty(serverUuid)) {
                        // Thrown after the log line, then caught by the catch below, so an empty
                        // server uuid skips the repository write and both callbacks.
                        throw new IllegalArgumentException("服务端未告知设备uuid");
                    }
                    //持久化状态到本地
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    // An existing record is refreshed only when its status differs from the
                    // wrapper's 2, and then its connect type is reset to 0; a missing record, or
                    // one with connect type 1, is replaced by the wrapper itself.
                    if (deviceByRemoteAddress != null && deviceByRemoteAddress.getConnectType() != 1) {
                        if (deviceByRemoteAddress.getConnectStatus() != nettyDevice.getConnectStatus()) {
                            deviceByRemoteAddress.setConnectStatus(2);
                            deviceByRemoteAddress.setDeviceName(nettyDevice.getDeviceName());
                            deviceByRemoteAddress.setUuid(nettyDevice.getUuid());
                            deviceByRemoteAddress.setPort(nettyDevice.getPort());
                            deviceByRemoteAddress.setConnectType(0);
                        }
                    } else {
                        deviceByRemoteAddress = nettyDevice;
                    }
                    DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    // Already on the main thread here; posting runs the success callbacks after
                    // the current message is finished.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectStateListener.onConnectingOrSuccess(nettyDevice, 2);
                            if (iEventHandler != null) {
                                iEventHandler.onHandlerHeartBit(0, config.getDeviceName(), config.getUUID(), serverName, serverUuid, serverIp, startTime, endTime, totalTime);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Malformed JSON and the missing-server-uuid exception both end here and drop the
            // reply.
            e.printStackTrace();
        }
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        try {
            Channel channel = ctx.channel();
            if (!ChannelGroups.contains(channel)) {
                ChannelGroups.add(channel);
            }
            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】handlerAdded" + NettyUtil.getRemoteIp(ctx.channel()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        try {
            ChannelGroups.discard(ctx.channel());
            String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
            Timber.tag("netty").d("【" + remoteIp + "】handlerRemoved" + NettyUtil.getRemoteIp(ctx.channel()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        try {

            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            post(new Runnable() {
                @Override
                public void run() {
                    nettyDevice.setConnectStatus(1);
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setConnectStatus(1);
                        deviceByRemoteAddress.setDoDisConnect(false);
                        nettyDevice.setConnectStatus(1);
                        nettyDevice.setPort(deviceByRemoteAddress.getPort());
                        nettyDevice.setUuid(deviceByRemoteAddress.getUuid());
                        nettyDevice.setDeviceName(deviceByRemoteAddress.getDeviceName());
                        nettyDevice.setDoDisConnect(false);
                        //持久化状态到本地
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }

                    if (iEventHandler != null) {
                        iEventHandler.channelActive(nettyDevice);
                    }
                    // Status 1 goes through the same callback that later reports 2 after a
                    // matching heartbeat reply.
                    onConnectStateListener.onConnectingOrSuccess(nettyDevice, 1);
                }
            });
            ChannelGroups.add(ctx.channel());
            //开启心跳检测
            sendHeartBit(nettyDevice);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        try {
            ChannelGroups.discard(ctx.channel());
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            nettyDevice.setConnectStatus(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setConnectStatus(0);
                        nettyDevice.setDoDisConnect(deviceByRemoteAddress.isDoDisConnect());
                        //持久化状态到本地
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    // Reason code 3 is shared by inactive, exception, all-idle and input-shutdown
                    // failures.
                    onConnectStateListener.onConnectFailed(nettyDevice, 3, "连接已断开");
                    if (iEventHandler != null) {
                        iEventHandler.channelInactive(nettyDevice);
                    }
                    String remoteIp = NettyUtil.getRemoteIp(ctx.channel());
                    Timber.tag("netty").d("【" + remoteIp + "】channelInactive 重连 ");
                    ctx.close();
                    reConnect(nettyDevice);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable throwable) throws Exception {
        super.exceptionCaught(ctx, throwable);
        try {
            throwable.printStackTrace();
            ChannelGroups.discard(ctx.channel());
            final NettyDevice nettyDevice = getNettyChannel(ctx.channel());
            nettyDevice.setConnectStatus(0);
            nettyDevice.setDoDisConnect(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseDevice deviceByRemoteAddress = DeviceRepository.getInstance().getDeviceByRemoteAddress(nettyDevice.getRemoteAddress());
                    if (deviceByRemoteAddress != null) {
                        deviceByRemoteAddress.setConnectStatus(0);
                        deviceByRemoteAddress.setDoDisConnect(false);
                        //持久化状态到本地
                        DeviceRepository.getInstance().add(deviceByRemoteAddress);
                    }
                    // getLocalizedMessage may return null, and that null is passed through as the
                    // reason text.
                    onConnectStateListener.onConnectFailed(nettyDevice, 3, throwable.getLocalizedMessage());
                    if (iEventHandler != null) {
                        iEventHandler.onExceptionCaught(nettyDevice, throwable);
                    }
                    try {
                        ctx.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            reConnect(nettyDevice);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        try {
            ctx.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private, so the listener can only be set from this package.
     */
    void setOnMsgHandlerListener(OnMsgHandlerListener onMsgHandlerListener) {
        this.onMsgHandlerListener = onMsgHandlerListener;
    }


    /**
     * 手动调用断开连接
     */
    public void disConnect(BaseDevice device) {
        removeAllTask(device);
    }
}
