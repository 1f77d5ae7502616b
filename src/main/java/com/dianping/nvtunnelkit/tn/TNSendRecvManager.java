/*
 * Bridges business TNRequest objects and the tunnel kit's SPackage buffers. send serializes a
 * request once through the tunnel's request adapter and records the pair in a bidirectional map.
 * The buffer then goes to the kit, or is parked until the secure layer reports a created key; a
 * scheduled wait fails parked buffers if it expires first. The kit calls back through sendingReady
 * and sendingStart, which open a TNSession when sessions are enabled, bind it to the chosen
 * connection and arm the ack timeout. Replies arrive through onSuccess, while errors, timeouts,
 * cancels and closed connections arrive through onError, onSessionTimeout, cancel and
 * handleConnectionClosed. With sessions, whichever of these first wins a compareAndSet on the
 * session's completed flag reports the final result and clears it; internal protocol buffers skip
 * all session handling.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.core.BidiMap;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.exception.DataSendException;
import com.dianping.nvtunnelkit.exception.DataSizeLimitException;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.exception.SendTimeoutException;
import com.dianping.nvtunnelkit.exception.SendTunnelNoSecureException;
import com.dianping.nvtunnelkit.exception.SendTunnelWaitSecureTimeoutException;
import com.dianping.nvtunnelkit.exception.SendingTunnelClosedException;
import com.dianping.nvtunnelkit.exception.TunnelErrorException;
import com.dianping.nvtunnelkit.exception.WorkThreadInterruptedException;
import com.dianping.nvtunnelkit.kit.BaseTunnelKit;
import com.dianping.nvtunnelkit.kit.ISend;
import com.dianping.nvtunnelkit.kit.ISendRecvManager;
import com.dianping.nvtunnelkit.kit.NvTunnel;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.SendRecvManager;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NvTunnelKit 收发manager
 * <p>
 * 负责SPackage/RPackage与TNReq/Resp的相互转换
 * @param <C> Connection类型
 */
public class TNSendRecvManager<C extends TNTunnelConnection> implements NvTunnel.Callback<SPackage, RPackage>,
        ISend<TNRequest>, TNSessionManager.Callback, ITNSendRecvControl {

    private static final String TAG = LogTagUtils.logTag("TNSendRecvManager");
    /**
     * Buffers sent through sendInternal. Being in this map makes the kit accept the buffer on any
     * connection and makes the ready, start and error callbacks skip session handling for it; the
     * entry is removed once sending starts or fails.
     */
    private final Map<SPackage, Boolean> mBufferInternalMap = new ConcurrentHashMap<>();
    /**
     * Pairs each serialized buffer with its request in both directions, so a second send of the
     * same request reuses the buffer and callbacks that only receive the buffer can find the
     * request; the pair is dropped once sending starts, fails, is cancelled or times out.
     */
    private final BidiMap<SPackage, TNRequest> mBufferTNRequestMap = new BidiMap<>();

    /**
     * 等待secure的请求
     */
    private final List<SPackage> mWaitEncryptBuffers = new ArrayList<>();

    /**
     * 等待安全初始化超时Runnable
     */
    private Runnable mWaitEncryptRunnable;

    /**
     * 是否管理Session
     */
    private final boolean mSessionSupport;

    /**
     * 是否启动ack超时检查机制
     */
    private final boolean mEnableAckTimeout;

    /**
     * 对应的TNTunnel
     */
    private final TNBaseTunnel<C> mTNTunnel;

    /**
     * Tunnel Socket管理
     */
    private final BaseTunnelKit<C> mBaseTunnelKit;

    /**
     * Session管理
     */
    private final TNSessionManager mTNSessionManager;

    /**
     * 安全协议管理
     */
    private final TNSecureManagerHelper mTNSecureManagerHelper;

    /**
     * 实例化
     * @param tnTunnel 对应的TNTunnel
     * @param kit Socket管理Kit
     * @param tunnelConfig 配置信息
     */
    public TNSendRecvManager(TNBaseTunnel<C> tnTunnel, BaseTunnelKit<C> kit, TNTunnelConfig tunnelConfig) {
        this.mSessionSupport = tunnelConfig.sessionSupport;
        this.mEnableAckTimeout = tunnelConfig.enableAckTimeout;
        this.mTNTunnel = tnTunnel;
        this.mBaseTunnelKit = kit;
        // Registers this object for the kit's package-level callbacks, onSuccess and onError
        // below.
        this.mBaseTunnelKit.setCallback(this);
        // The kit's send manager asks isAcceptedSendData before putting a buffer on a connection:
        // internal buffers go anywhere, buffers with no recorded request are refused, and a
        // request without supportIpV6 is refused only on IPv6 connections.
        this.mBaseTunnelKit.setSendRecvManager(new SendRecvManager<C>(mBaseTunnelKit) {
            @Override
            protected boolean isAcceptedSendData(C connection, SPackage data) {
                // 内部buffer直接发
                if (mBufferInternalMap.containsKey(data)) {
                    return true;
                }

                // 支持IPv6，直接发
                TNRequest request = mBufferTNRequestMap.get(data);
                if (request == null) {
                    return false;
                }
                boolean supportIpV6 = request.supportIpV6;
                // For example, a request with supportIpV6 false offered an IPv4 connection gives
                // false || !false = true, but on an IPv6 connection it gives false.
                return supportIpV6 || !isIpV6Connection(connection);
            }
        });
        // The kit reports when a buffer is ready and which connection starts sending it; both are
        // forwarded to the private handlers below.
        mBaseTunnelKit.setSendStateCallback(new ISendRecvManager.SendingStateCallback<C>() {
            @Override
            public void onSendingReady(SPackage data) {
                TNSendRecvManager.this.sendingReady(data);

            }

            @Override
            public void onSendingStart(SPackage data, C connection) {
                TNSendRecvManager.this.sendingStart(data, connection);
            }
        });
        mTNSessionManager = new TNSessionManager();
        // Session timeouts come back to this object through onSessionTimeout.
        mTNSessionManager.setCallback(this);

        mTNSecureManagerHelper = mTNTunnel.getTNSecureManagerHelper();
        // Only a successful key creation on an open tunnel flushes the buffers waiting for
        // security; after a failed creation they stay parked until the wait timer fails them with
        // SendTunnelWaitSecureTimeoutException.
        mTNSecureManagerHelper.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onCreateB2KeyInfoEvent(boolean b, String s, int i) {
                Logger.shark(TAG, "onCreateB2KeyInfoEvent > callback, item : " + b);
                if (!mTNTunnel.isClosed() && b) {
                    // 创建b2Key成功，才需要执行等待发送的buffer
                    // 否则没有继续发送的必要了
                    handlerEncryptSuccess();
                }
            }

            @Override
            public void onSignB2KeyEvent(boolean b, String s, int i) {
            }
        });
    }

    /**
     * 发送数据
     * <p>
     * 由业务方请求并调用该方法，第二次调用相同的{@link TNRequest}不会触发序列化过程
     * @param request 请求
     * @see TNRequestAdapter
     */
    @Override
    public void send(final TNRequest request) {
        // Looking the request up first means a repeated send reuses its existing buffer and skips
        // serialization.
        SPackage buffer = mBufferTNRequestMap.reverseGet(request);

        if (buffer == null) {
            //使用默认
            TNRequestAdapter requestAdapter = mTNTunnel.getTNRequestAdapter();
            // The adapter is bound to the tunnel again before every serialization.
            requestAdapter.init(mTNTunnel);
            try {
                buffer = requestAdapter.byteBufferFromTNRequest(request);
            } catch (Exception e) {
                Logger.shark(TAG, "send err.", e);
                // Serialization failures reach the caller as DataSendException, and nothing is
                // recorded in the map.
                throw new DataSendException(e);
            }
            // The pair must be recorded before checkAndSend, which finds the request only through
            // this map.
            mBufferTNRequestMap.put(buffer, request);
        }
        checkAndSend(buffer);
    }

    /**
     * 发送内部协议
     * @param data 数据
     */
    void sendInternal(SPackage data) {
        if (data == null) {
            Logger.shark(TAG, "send internal buffer is null.");
            return;
        }
        Logger.d(TAG, "###### send Internal ###########");
        // The buffer is marked internal before the kit gets it, so the accept check and the
        // callbacks recognise it as soon as the kit processes it.
        mBufferInternalMap.put(data, true);
        mBaseTunnelKit.send(data);
    }

    /**
     * 安全校验并发送
     * @param data 数据
     */
    private void checkAndSend(SPackage data) {
        // A buffer with no recorded request, for example one already cancelled, is dropped without
        // any callback.
        TNRequest request = mBufferTNRequestMap.get(data);
        if (request == null) {
            //request is null
            return;
        }

        // Only requests marked isNeedEncrypt are held against the secure layer; all others go
        // straight to the kit.
        if (request.isNeedEncrypt) {
            if (mTNTunnel.getTunnelConfig().isCloseEncrypt()) {
                // 加密开关被关闭
                sendingReady(data);
                // sendingReady runs first so that, with sessions on, a session exists for onError
                // to complete and dispatch; with no session onError would only log that the
                // session is null and nothing would reach the tunnel.
                onError(data, new SendTunnelNoSecureException());
                return;
            }
            // Before the secure layer is initialised the buffer is parked; sendingReady has
            // already opened its session, so the session timeout also runs during the wait.
            if (!mTNSecureManagerHelper.isSecureInitialize()) {
                // 安全未初始化的直接缓存等待
                sendingReady(data);
                // Adding to the list and starting the timer under one lock keeps them consistent
                // with the flush and the timeout, which lock the same list.
                synchronized (mWaitEncryptBuffers) {
                    mWaitEncryptBuffers.add(data);
                    startWaitEncryptTimer();
                }
                return;
            }
        }
        Logger.d(TAG, "send TNRequest Id:" + request.id);
        mBaseTunnelKit.send(data);
    }

    /**
     * 取消某请求的发送
     * @param request 请求
     */
    @Override
    public void cancel(final TNRequest request) {
        if (request == null) {
            return;
        }
        Logger.d(TAG, "cancel TNRequest Id: " + request.id);
        // A request never serialized here has nothing to cancel.
        SPackage data = mBufferTNRequestMap.reverseGet(request);
        if (data == null) {
            //do nothing
            return;
        }
        // The kit drops the buffer, the request pair is forgotten and any parked copy is removed,
        // so later lookups by buffer no longer find this request.
        mBaseTunnelKit.cancel(data);
        clearBufferTNRequest(request);
        synchronized (mWaitEncryptBuffers) {
            mWaitEncryptBuffers.remove(data);
        }

        if (mSessionSupport) {
            TNSession session = mTNSessionManager.getSession(request.id);
            if (session == null || session.completed.get()) {
                Logger.d(TAG, String.format("cancel -> %s.",
                        session == null ? "session is null" : "session has been completed"));
                return;
            }
            // The compareAndSet stops a racing reply, error or timeout from also completing the
            // session; a cancelled session dispatches nothing to the tunnel.
            if (session.completed.compareAndSet(false, true)) {
                Logger.d(TAG, "cancel success TNRequest Id: " + request.id);
                mTNSessionManager.clearSession(session.request.id);
            }
        }
    }

    /**
     * 计时器
     */
    private void startWaitEncryptTimer() {
        synchronized (mWaitEncryptBuffers) {
            // One timer covers the whole parked list and later buffers join the running countdown,
            // so a buffer parked late can wait less than the configured time.
            if (mWaitEncryptRunnable != null) {
                //runnable not null, has started countdown.
                return;
            }
            mWaitEncryptRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.shark(TAG, "wait encrypt timeout.");
                    // Every parked buffer is failed through onError, which dispatches the error
                    // and completes its session; the list and runnable are then reset so the next
                    // parked buffer starts a fresh timer.
                    synchronized (mWaitEncryptBuffers) {
                        Iterator<SPackage> iterator = mWaitEncryptBuffers.iterator();
                        SPackage dataBuffer;
                        while (iterator.hasNext()) {
                            dataBuffer = iterator.next();
                            // 超时直接给应用方报错
                            onError(dataBuffer, new SendTunnelWaitSecureTimeoutException());
                        }
                        mWaitEncryptBuffers.clear();
                        mWaitEncryptRunnable = null;
                    }
                }
            };
            // The delay comes from the tunnel config's getWaitEncryptTime.
            ExecutorTask.getInstance().schedule(mWaitEncryptRunnable, mTNTunnel.getTunnelConfig().getWaitEncryptTime());
        }
    }

    /**
     * 安全校验结束，触发发送真正的请求
     */
    private void handlerEncryptSuccess() {
        synchronized (mWaitEncryptBuffers) {
            // The timer is unscheduled first so it cannot fail buffers that are about to be sent.
            if (mWaitEncryptRunnable != null) {
                ExecutorTask.getInstance().unschedule(mWaitEncryptRunnable);
                mWaitEncryptRunnable = null;
            }
            Logger.shark(TAG, "encrypt success and add session to send queue. size: " + mWaitEncryptBuffers.size());
            Iterator<SPackage> iterator = mWaitEncryptBuffers.iterator();
            SPackage dataBuffer;
            while (iterator.hasNext()) {
                dataBuffer = iterator.next();
                try {
                    // Each parked buffer is resent through send with its recorded request; the
                    // mapping still exists, so send reuses the buffer and runs the secure check
                    // again, and a failure for one buffer is only logged and does not stop the
                    // rest.
                    send(mBufferTNRequestMap.get(dataBuffer));
                } catch (Throwable e) {
                    Logger.shark(TAG, "handler encrypt send err.", e);
                }
            }
            // The list is emptied only after the loop so the iterator is not disturbed.
            mWaitEncryptBuffers.clear();
        }
    }

    /**
     * 是否为IPv6的connection
     * @param connection connection
     * @return 是否为IPv6的connection
     */
    private boolean isIpV6Connection(C connection) {
        // A missing connection counts as not IPv6, so the accept check lets any mapped request
        // through.
        if (connection == null) {
            return false;
        }
        SocketAddress socketAddress = connection.getAddress();
        // Only an InetSocketAddress holding an Inet6Address counts as IPv6; any other address type
        // does not.
        return socketAddress instanceof InetSocketAddress
                && (((InetSocketAddress) socketAddress).getAddress() instanceof Inet6Address);
    }

    /**
     * 准备发送
     * @param data 数据
     */
    private void sendingReady(SPackage data) {
        if (mBufferInternalMap.containsKey(data)) {
            Logger.d(TAG, "send ready -> internal.");
            //内部协议不创建session
            return;
        }
        TNRequest request = mBufferTNRequestMap.get(data);
        Logger.d(TAG, String.format("send ready-> %s, ID: %s.",
                mSessionSupport ? "support session." : "not support session",
                request != null ? request.id : "null"));
        // No session is opened when sessions are off, when the buffer has no recorded request, or
        // when the request id already has one; a resend after the encryption wait therefore keeps
        // the original session, start time and timeout.
        if (!mSessionSupport || request == null || mTNSessionManager.getSession(request.id) != null) {
            return;
        }
        TNSession session = new TNSession();
        session.request = request;
        session.id = session.request.id;
        session.startTime = TNUtils.timestamp();
        // sentBytes takes the full length of the array returned by data().array().
        session.sentBytes = data.data().array().length;
        // Adding the session also schedules its timeout in TNSessionManager.
        mTNSessionManager.addSession(session);
    }

    /**
     * 开始发送
     * @param data 数据
     * @param connection 对应Connection
     */
    private void sendingStart(SPackage data, C connection) {
        if (mBufferInternalMap.containsKey(data)) {
            Logger.d(TAG, "send start -> internal.");
            // Internal buffers are forgotten once they start sending; they get no session and no
            // ack timer.
            clearInternalBuffer(data);
            return;
        }

        // With both flags on, an ack timer is armed on the chosen connection; when it fires the
        // tunnel isolates that connection, and any failure there is only logged.
        if (mSessionSupport && mEnableAckTimeout) {
            connection.startAckTimeout(new TNTunnelConnection.Callback() {
                @Override
                public void isolateConnection(TNTunnelConnection connection) {
                    try {
                        mTNTunnel.isolateConnection(connection);
                    } catch (Throwable e) {
                        Logger.shark(TAG, e);
                    }
                }
            });
        }

        TNRequest request = mBufferTNRequestMap.get(data);
        Logger.d(TAG, String.format("send start-> %s, ID: %s.",
                mSessionSupport ? "support session." : "not support session",
                request != null ? request.id : "null"));
        // The request pair is dropped once sending starts, so cancel and handleConnectionClosed no
        // longer find this buffer; from here on the session, keyed by request id, carries the
        // link.
        clearBufferTNRequest(request);
        if (mSessionSupport && request != null) {
            // Binding the connection lets onSuccess report read completion to it and lets
            // clearSession cancel its ack timer.
            mTNSessionManager.attachConnection(request.id, connection);
            TNSession session = mTNSessionManager.getSession(request.id);
            if (session != null) {
                // A score snapshot of all connections is stored in the session before the
                // connection is told the write has started.
                addScoreInfo(session);
                Logger.d(TAG, "send ip: " + connection.getAddressIp() + ", score: " + session.scoreInfo);
                connection.handleWriteStart(session);
            }
        }
    }

    /**
     * 将全部ip的当前分数添加到session里
     * @param session session
     */
    private void addScoreInfo(TNSession session) {
        if (session == null) {
            return;
        }

        List<C> tunnelConnections = mTNTunnel.getINvConnectionManager().getNvConnections();
        List<C> localTunnelConnections = new ArrayList<>();
        synchronized (tunnelConnections) {
            // The connection list is copied under its own lock so the loop below works on a
            // snapshot.
            localTunnelConnections.addAll(tunnelConnections);
        }
        StringBuilder sb = new StringBuilder();
        // Builds address:score; for each connection, so two connections give a string of the form
        // "A:s1;B:s2;".
        for (TNTunnelConnection connection : localTunnelConnections) {
            sb.append(connection.getAddress());
            sb.append(":");
            sb.append(connection.score());
            sb.append(";");
        }
        session.scoreInfo = sb.toString();
    }

    /**
     * 收到数据成功的回调
     * <p>
     * 涉及数据parse操作，请在该回调中避免大量操作
     * @param data 收到数据
     */
    @Override
    public void onSuccess(RPackage data) {
        if (!(data instanceof TNPackage)) {
            Logger.shark(TAG, "success -> but data is not TNPackage.");
            return;
        }
        TNPackage localData = (TNPackage) data;
        TNResponseAdapter responseAdapter = mTNTunnel.getTNResponseAdapter();
        // The adapter is bound to this package and receives this object as its control, giving it
        // the session and ack methods implemented below.
        responseAdapter.init(localData, this);
        try {
            responseAdapter.parse();
        } catch (Throwable e) {
            // A TunnelErrorException closes the whole tunnel and a DataSizeLimitException closes
            // only the connection that delivered the package; these and any other parse failure
            // then go to onError(Throwable) with no request attached.
            if (e instanceof TunnelErrorException) {
                // 关闭当前通道
                mTNTunnel.close();
            } else if (e instanceof DataSizeLimitException) {
                // 数据大小超限，关闭对应的connection
                localData.connection().close();
            }
            onError(e);
            return;
        }
        TNResponse response = responseAdapter.getTNResponse();
        // Without sessions every parsed response, null included, is dispatched as it is.
        if (!mSessionSupport) {
            Logger.d(TAG, "success -> not support session.");
            mTNTunnel.dispatchSuccess(response);
            return;
        }
        // With sessions a null response cannot be matched to a request and is dropped.
        if (response == null) {
            Logger.d(TAG, "success -> support session but tnResponse is null.");
            // 无法判断当前返回是哪个请求
            return;
        }

        TNSession session = mTNSessionManager.getSession(response.id);
        if (session == null || session.completed.get()) {
            Logger.d(TAG, String.format("success check -> %s, ID: %s.",
                    session == null ? "session is null" : "session has been completed",
                    response.id));
            return;
        }
        session.resp = response;
        // A response flagged hasSentToServer is stored and dispatched but leaves the session open,
        // so a later final response for the same id can still complete it.
        if (response.hasSentToServer) {
            Logger.d(TAG, String.format("success -> session has sent to server, ID: %s.",
                    response.id));
            mTNTunnel.dispatchSuccess(response);
            return;
        }

        // Winning the compareAndSet makes this reply the final result: the end time is stamped,
        // the bound connection is told the read completed, the response is dispatched and the
        // session is cleared, which also cancels its timeout.
        if (session.completed.compareAndSet(false, true)) {
            Logger.d(TAG, String.format("success -> session completed, ID: %s.", response.id));
            session.endTime = TNUtils.timestamp();
            if (session.connection != null) {
                session.connection.handleReadCompleted(session);
            }
            mTNTunnel.dispatchSuccess(response);
            mTNSessionManager.clearSession(response.id);
        } else {
            Logger.d(TAG, String.format("success -> session has been completed, ID: %s.", response.id));
        }
    }

    /**
     * 发送ERROR的回调
     * @param buffer 当前buffer
     * @param error 错误
     */
    @Override
    public void onError(SPackage buffer, SendException error) {
        // Errors on internal buffers are swallowed and only the internal mark is removed.
        if (mBufferInternalMap.containsKey(buffer)) {
            Logger.d(TAG, "error -> internal.");
            //内部协议不回调错误
            clearInternalBuffer(buffer);
            return;
        }
        TNRequest request = mBufferTNRequestMap.get(buffer);
        // The pair is dropped before the session checks, so with sessions a second error for the
        // same buffer finds no request and stops.
        clearBufferTNRequest(request);
        // Without sessions the error is dispatched directly, with a null request if the buffer was
        // not mapped.
        if (!mSessionSupport) {
            Logger.d(TAG, "error -> not session support.");
            mTNTunnel.dispatchError(request, error);
            return;
        }
        if (request == null) {
            Logger.d(TAG, "error -> has handle.");
            //返回值已经处理
            return;
        }
        TNSession session = mTNSessionManager.getSession(request.id);
        if (session == null || session.completed.get()) {
            Logger.d(TAG, String.format("error check -> %s, ID: %s.",
                    session == null ? "session is null" : "session has been completed", request.id));
            return;
        }
        // Only the first of error, reply, cancel or timeout to win the compareAndSet dispatches;
        // the session is then cleared along with its timers.
        if (session.completed.compareAndSet(false, true)) {
            Logger.d(TAG, String.format("error -> session completed, ID: %s.", request.id));
            session.endTime = TNUtils.timestamp();
            mTNTunnel.dispatchError(request, error);
            mTNSessionManager.clearSession(request.id);
        } else {
            Logger.d(TAG, String.format("error -> session has been completed, ID: %s.", request.id));
        }
    }

    /**
     * 发送ERROR的回调
     * @param error 错误
     */
    @Override
    public void onError(Throwable error) {
        Logger.shark(TAG, "error.", error);
        // An interrupted worker thread wipes all parked buffers, mappings and sessions without any
        // per-request error; the one error below goes out with a null request.
        if (error instanceof WorkThreadInterruptedException) {
            Logger.d(TAG, "error -> interrupted and clear all.");
            clearAll();
        }
        mTNTunnel.dispatchError(null, error);
    }

    /**
     * Session超时回调
     * @param session session
     */
    @Override
    public void onSessionTimeout(TNSession session) {
        Logger.d(TAG, "timeout -> session timeout.");
        // Dropping the pair first makes the kit's accept check refuse the buffer if it is still
        // queued.
        clearBufferTNRequest(session.request);
        String id = session.request != null ? session.request.id : "null";
        if (session.completed.get()) {
            Logger.d(TAG, String.format("timeout -> check session has been completed, ID: %s.", id));
            return;
        }
        // SendTimeoutException is dispatched only if no reply, error or cancel has completed the
        // session already; TNSessionManager clears the id again after this returns and finds
        // nothing left to remove.
        if (session.completed.compareAndSet(false, true)) {
            Logger.d(TAG, String.format("timeout -> session completed, ID: %s.", id));
            session.endTime = TNUtils.timestamp();
            mTNTunnel.dispatchError(session.request, new SendTimeoutException());
            mTNSessionManager.clearSession(session.request.id);
        } else {
            Logger.d(TAG, String.format("timeout -> session has been completed, ID: %s.", id));
        }
    }

    /**
     * 清除对应buffer对应的内部session
     * @param buffer 当前buffer
     */
    private void clearInternalBuffer(SPackage buffer) {
        if (buffer == null || !mBufferInternalMap.containsKey(buffer)) {
            return;
        }
        mBufferInternalMap.remove(buffer);
    }

    /**
     * 清除map中缓存的request
     * @param request 当前request
     */
    private void clearBufferTNRequest(TNRequest request) {
        if (request == null) {
            return;
        }
        // Removal goes by request and takes the buffer key with it.
        mBufferTNRequestMap.reverseRemove(request);
    }

    /**
     * 清除所有
     */
    private void clearAll() {
        // The parked list is cleared under its lock, matching the timer and flush code that use
        // the same lock.
        synchronized (mWaitEncryptBuffers) {
            mWaitEncryptBuffers.clear();
        }
        mBufferTNRequestMap.clear();
        mBufferInternalMap.clear();
        if (mSessionSupport) {
            mTNSessionManager.clearAllSession();
        }
    }

    @Override
    public TNSession getSession(String requestId) {
        // Returns null whenever sessions are off, the same as for an unknown id.
        if (!mSessionSupport) {
            return null;
        }
        return mTNSessionManager.getSession(requestId);
    }

    @Override
    public TNSecureManagerHelper getTNSecureManagerHelper() {
        return mTNTunnel.getTNSecureManagerHelper();
    }

    /**
     * Ack到达回调
     * @param session session
     */
    @Override
    public void handleAckReceived(TNSession session) {
        // An ack is forwarded only to a session already bound to a connection by sendingStart.
        if (session != null && session.connection != null && mSessionSupport) {
            session.connection.handleAckReceived(session);
        }
    }

    /**
     * 是否启用回执失败转移
     */
    @Override
    public boolean isUseReceiptFailover() {
        return mTNTunnel.getTunnelConfig().isUseReceiptFailover();
    }

    /**
     * Connection关闭回调
     * @param connection 关闭的connection
     */
    public void handleConnectionClosed(C connection) {
        if (connection == null) {
            return;
        }
        Logger.shark(TAG, "handle Connection Closed. ip: " + connection.getAddressIp());
        if (!mSessionSupport) {
            return;
        }
        // The live ConcurrentHashMap is iterated directly; its weakly consistent iterator
        // tolerates onError removing sessions during the loop.
        Map<String, TNSession> sessions = mTNSessionManager.getAllSessions();
        for (TNSession session : sessions.values()) {
            if (session.connection == connection) {
                SPackage sp = mBufferTNRequestMap.reverseGet(session.request);
                // A session whose buffer has already started sending has no mapped buffer and is
                // skipped here, leaving it to another outcome such as its timeout.
                if (sp == null) {
                    continue;
                }
                // The kit drops the buffer and onError fails the session with
                // SendingTunnelClosedException.
                mBaseTunnelKit.cancel(sp);
                onError(sp, new SendingTunnelClosedException());
            }
        }
    }
}
