/*
 * Single Netty inbound handler shared by every connection the client opens. It tracks liveness and
 * drives heartbeats and reconnects on a main-looper Handler. channelActive stores the context,
 * reports success and schedules the first heartbeat. Incoming messages are posted to the main
 * thread, which stamps lastUpdateTime and hands them to the receive listener. Idle events,
 * exceptions and inactivity funnel into callFail, which reports failure, clears the context and
 * closes it; channelInactive then schedules reconnect attempts through NettyClient. Setting
 * isDoDisConnect stops both the heartbeat and reconnect loops.
 */
package com.dianping.horaitv.utils.lannet.client;

import android.os.Handler;
import android.os.Looper;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.utils.ConnectionHelper;
import com.dianping.horaitv.utils.Constants;
import com.dianping.horaitv.utils.ServerIPHistoryManager;
import com.dianping.horaitv.utils.lannet.ClientLanNeter;
import com.dianping.horaitv.utils.lannet.core.OnReceiveListener;
import com.dianping.horaitv.utils.lannet.core.OnServerConnectListener;
import com.dianping.horaitv.utils.lannet.data.Message;
import com.dianping.horaitv.utils.lannet.logevent.LogEvent;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

@ChannelHandler.Sharable
public class Dispatcher extends SimpleChannelInboundHandler<Object> {
    private boolean isDoDisConnect = false;
    /**
     * Time in milliseconds of the last received message or activation. Zero means no live
     * connection, which isAlive treats as dead.
     */
    private long lastUpdateTime;
    private OnReceiveListener listener;
    private Handler mHanler;
    private static final int RECONNECT_INTERVAL = 15000;
    private int reConnectCount = 0;
    /**
     * Current channel context, or null after callFail has taken it. It is read from both Netty and
     * main threads, hence volatile.
     */
    private volatile ChannelHandlerContext mctx;
    private int heartBeatInterval = HEART_BEAT_INTERVAL;

    public void setHeartBeatInterval(int heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public boolean isDoDisConnect() {
        return isDoDisConnect;
    }

    public void setDoDisConnect(boolean flag) {
        this.isDoDisConnect = flag;
    }

    // 判断当前长连接是否存活，60s 以前为无效
    public boolean isAlive() {
        // A message received 59 seconds ago keeps this true; at 60 seconds, or after a reset to
        // zero, it is false.
        return lastUpdateTime > 0 && System.currentTimeMillis() - lastUpdateTime
                < 60 * 1000;
    }

    //连接成功和失败回调
    private OnServerConnectListener onServerConnectListener;

    public Dispatcher() {
        if (mHanler == null) {
            mHanler = new Handler(Looper.getMainLooper());
        }
    }

    public static final int HEART_BEAT_INTERVAL = 15 * 1000;//心跳包间隔时间

    public void setOnServerConnectListener(OnServerConnectListener serverConnectListener) {
        //设置连接服务器成功接口，供管理类 NettyClient 调用
        this.onServerConnectListener = serverConnectListener;
    }

    private void sendHeartData() {
        try {
            String data = "TV client心跳";
            Message msg = new Message(0, Constants.CODE_TV_HEART, data);
            ChannelHandlerContext ctx = mctx;
            // Without a context the heartbeat is only logged as failed, but the liveness check
            // below still runs and can trigger callFail.
            if (ctx != null && ctx.channel() != null) {
                ctx.channel().writeAndFlush(msg);
            } else {
                LogEvent.logHeartFail("");
            }
            // A failed liveness check closes the channel through callFail, which leads to
            // channelInactive and its scheduled reconnect.
            if (!isAlive()) {
                if (ctx != null) {
                    LogEvent.logNotRead(ctx.channel(),false);
                }
                callFail("isAlive");
            }
            if (ctx != null) {
                LogEvent.logConnectStatus(ctx.channel(),true,ClientLanNeter.getInstance().isConnected());
                LogEvent.logConnectStatus(ctx.channel(),false,isAlive());
            }
        } catch (Exception e) {
            LogEvent.logHeartFail(e.getMessage());
        }

    }

    // 断线重连，每隔 RECONNECT_INTERVAL 尝试一次，最多 20 次
    private Runnable reConnectRun = new Runnable() {
        @Override
        public void run() {
            if (!isDoDisConnect()) {
                    if (!ConnectionHelper.isUnionidExist()) {
                        // The first run raises the count to 1, and each run reposts only while the
                        // count is under 20. One chain therefore makes 20 connect calls 15 s
                        // apart, unless channelActive resets the count and removes the pending
                        // run.
                        reConnectCount++;
                        NettyClient.getInstance().connect();
                        if (reConnectCount < 20) {
                            mHanler.postDelayed(reConnectRun, RECONNECT_INTERVAL);
                        }
                    }
            }
        }
    };

    private Runnable heartRun = new Runnable() {
        @Override
        public void run() {
            if (!isDoDisConnect()) {
                sendHeartData();
                // Reposts itself at the current heartBeatInterval, so a changed interval takes
                // effect from the next beat. Setting isDoDisConnect lets the loop end at its next
                // run.
                mHanler.postDelayed(heartRun, heartBeatInterval);
            }
        }
    };

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
        if (msg == null) {
            return;
        }
        // The receive listener is always called on the main thread. Objects that are not a Message
        // only refresh lastUpdateTime.
        mHanler.post(new Runnable() {
            @Override
            public void run() {
                lastUpdateTime = System.currentTimeMillis();//最后消息的时间
                if (listener != null && msg instanceof Message) {
                    listener.handleReceive((Message) msg);
                    NovaCodeLog.i(Dispatcher.class, "收到消息", "client 收到消息：" + ((Message) msg).getCode());
                }
            }
        });
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            // After 60 s without a read, the channel is closed and a reconnect is posted at once.
            // This comes on top of the delayed one channelInactive schedules when the close
            // completes.
            if (event.state().equals(IdleState.READER_IDLE)) {
                if (ctx.channel() != null) {
                    LogEvent.logNotRead(ctx.channel(),true);
                    callFail("一分钟未发消息了");
                    mHanler.post(reConnectRun);
                }
            } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                if (ctx.channel() != null) {
                    LogEvent.logNotWrite(ctx.channel());
                    NovaCodeLog.e(Dispatcher.class, "60s not write serverIp:" + ctx.channel().remoteAddress() +
                            "clientIp:" + ctx.channel().localAddress() + "客户端10s未向服务器发送数据");
                    // A write-idle channel gets an extra heartbeat after heartBeatInterval.
                    mHanler.postDelayed(heartRun, heartBeatInterval);
                }
            } else if (event.state().equals(IdleState.ALL_IDLE)) {
                if (ctx.channel() != null) {
                    LogEvent.logDead(ctx.channel());
                    callFail("长连接挂了");
                }
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Reconnect starts 15 s after any close, whether deliberate or not; reConnectRun itself
        // does nothing when isDoDisConnect is set.
        mHanler.postDelayed(reConnectRun, RECONNECT_INTERVAL);
        mHanler.removeCallbacks(heartRun);
        String logInfo = "client" + (isDoDisConnect ? "主动" : "意外或首次") + " 断开";
        // Only a deliberate disconnect removes the server from the history. It uses mctx, which is
        // null if callFail has already run for this channel.
        if(isDoDisConnect && mctx != null && mctx.channel() != null){
            ServerIPHistoryManager.getInstance().removeIp(mctx.channel());
        }
        LogEvent.logDisConnect(ctx.channel(),isDoDisConnect);
        callFail(logInfo);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        mctx = ctx;
        reConnectCount = 0;
        LogEvent.logConnect(ctx.channel(),isDoDisConnect);
        mHanler.removeCallbacks(reConnectRun);
        // Requires setOnServerConnectListener to have been called first; NettyClient sets it in
        // connect before starting any task.
        onServerConnectListener.onConnectSuccess();
        lastUpdateTime = System.currentTimeMillis();
        // Clearing the flag re-enables the heartbeat and reconnect loops that a deliberate
        // disconnect stopped.
        isDoDisConnect = false;
        mHanler.postDelayed(heartRun, heartBeatInterval);
        // 记录连接成功的主机IP
        ServerIPHistoryManager.getInstance().addIp(ctx.channel());

    }

    // 移除所有待执行的重连和心跳任务
    public void stopReConnect() {
        mHanler.removeCallbacksAndMessages(null);
    }

    //初始化监听器
    public void holdListener(OnReceiveListener listener) {
        this.listener = listener;
    }

    private void callFail(String failedError) {
        onServerConnectListener.onConnectFailed(failedError);
        // Zeroing the time makes isAlive false until the next message or activation.
        lastUpdateTime = 0;
        ChannelHandlerContext ctx;
        // The context is taken and cleared under the lock, so only one of several concurrent
        // failure paths gets to close it.
        synchronized (this) {
            ctx = mctx;
            mctx = null;
        }
        if (ctx != null) {
            ctx.close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        cause.printStackTrace();
        if (ctx.channel() != null) {
            LogEvent.logDisConnect(ctx.channel(),cause.getMessage());
        }
        callFail("连接异常");
    }
}
