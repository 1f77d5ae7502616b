/*
 * Builds one network tunnel from a connection manager, a heartbeat manager, smart routing and a
 * send/receive manager, and forwards each of their callbacks to optional outside delegates. Each
 * `on*` callback calls a matching `dispatch*` method, which passes the call to its delegate only
 * when one is set; otherwise the call is dropped, or a default of null or false is returned. The
 * connection manager is a subclass that recounts live connections after every open, close or
 * failure and reports only real changes between ready and not ready. `start` clears the closed
 * flag, prepares connections and starts the heartbeat; `close` reverses this. A creator delegate
 * must be set before `createConnection`, because the connection it returns is used directly.
 */
package com.dianping.nvtunnelkit.kit;

import android.content.Context;
import android.os.Looper;

import com.dianping.monitor.MonitorService;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnectionListener;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.core.HandlerThreadPool;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.core.INvConnectionManagerProvider;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.ext.ISmartRouting;
import com.dianping.nvtunnelkit.ext.IsolationIP;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.ext.NvHeartBeatListener;
import com.dianping.nvtunnelkit.ext.NvHeartConnectionManager;
import com.dianping.nvtunnelkit.ext.SmartRouting;
import com.dianping.nvtunnelkit.ext.SmartRoutingStorage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.CollectionUtils;
import com.dianping.nvtunnelkit.utils.NetworkUtils;

import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * C is bounded by `TunnelKitConnection`, so every connection this kit creates, sends on or tracks
 * is that type or a subtype.
 */
public class BaseTunnelKit<C extends TunnelKitConnection>
        implements
        NvTunnelCoreDelegate<C, SPackage, RPackage>,
        INvConnectionManagerProvider<C>,
        ISmartRouting<C>,
        BaseTunnelExt<C> {

    public static final byte LAYER_TYPE = 0;

    /**
     * Built once from the tunnel name and used as the tag for every log line this instance writes.
     */
    private final String logTag;

    /**
     * Replaceable through `setNvConnectionManager`; a replacement does not carry the overrides
     * below, so tunnel ready/not-ready reporting then stops.
     */
    private INvConnectionManager<C> mNvConnectionManager;
    /**
     * May be null after `setNvHeartConnectionManager(null)`; `start` checks for null before
     * starting the heartbeat.
     */
    private NvHeartConnectionManager<C> mNvHeartConnectionManager;

    private final SendRecvManager<C> mSendRecvManager;

    /**
     * Defaults to a `SmartRouting` built in the constructor; all routing calls below are gated by
     * config flags before reaching it.
     */
    private ISmartRouting<C> mSmartRouting;

    private final AddressDelegate mAddressDelegate;

    /**
     * Last readiness reported to the tunnel lifecycle delegate; starts false, so the first live
     * connection produces a true report.
     */
    private final AtomicBoolean tunnelReady;

    /**
     * Starts true, so before `start` `isClosed` returns true and `isConnected` returns false.
     */
    private final AtomicBoolean mClosed = new AtomicBoolean(true);

    /**
     * Optional delegates; while any is null, the matching `dispatch*` method does nothing or
     * returns its default.
     */
    private ISendLifecycle<C, SPackage> mSendLifecycleDelegate;
    private ISenderResult<C, SPackage, RPackage> mSenderResultDelegate;
    private IConnectionLifecycle<C> mConnectionLifecycleDelegate;
    private IConnectionCreator<C> mConnectionCreatorDelegate;
    private ITunnelLifecycle mTunnelLifecycleDelegate;
    private ISendProcessLifecycle<C,SPackage> mSendProcessLifecycle;

    private final TunnelConfig mTunnelConfig;
    /**
     * Stored apart from the heartbeat manager so it can be set before or after that manager is
     * replaced.
     */
    private NvHeartBeatListener mNvHeartBeatListener;

    public BaseTunnelKit(Context context, TunnelConfig config, AddressDelegate addressDelegate) {
        // Network utilities get the context before any manager that might use them is built.
        NetworkUtils.init(context);

        mTunnelConfig = config;

        logTag = LogTagUtils.logTag(mTunnelConfig.getTunnelName(), "BaseTunnelKit");

        tunnelReady = new AtomicBoolean(false);

        // Each override lets the base manager update its list first, then recounts, so the count
        // reflects the event just handled.
        mNvConnectionManager = new ConnectionManager<C>(this) {

            @Override
            public void softCloseConnection(C connection) {
                super.softCloseConnection(connection);

                // For example, if soft-closing removes the last connection, the size becomes 0 and
                // `checkTunnelState` reports false once.
                checkTunnelState(CollectionUtils.size(getNvConnections()));
            }

            @Override
            public void closeRacingConnection(C connection) {
                super.closeRacingConnection(connection);

                checkTunnelState(CollectionUtils.size(getNvConnections()));
            }

            @Override
            public void closeConnections() {
                super.closeConnections();

                checkTunnelState(CollectionUtils.size(getNvConnections()));
            }

            @Override
            public void onConnectSuccess(C connection) {
                super.onConnectSuccess(connection);
                checkTunnelState(CollectionUtils.size(getNvConnections()));
            }

            @Override
            public void onConnectClosed(C connection) {
                super.onConnectClosed(connection);
                checkTunnelState(CollectionUtils.size(getNvConnections()));
            }

            @Override
            public void onConnectFailed(C connection, Throwable e) {
                super.onConnectFailed(connection, e);
                checkTunnelState(CollectionUtils.size(getNvConnections()));
            }
        };

        // Connection limits and fill/multi behaviour are copied from the config into the manager
        // here, at construction.
        mNvConnectionManager.setMaxConnectionCount(mTunnelConfig.getMaxConnectionCount());
        mNvConnectionManager.setMultiConnection(mTunnelConfig.isMultiConnection());
        mNvConnectionManager.setFillConnection(mTunnelConfig.isFillConnection());

        // Goes through the setter rather than assigning the field, so the heartbeat listener
        // bridge is installed too.
        setNvHeartConnectionManager(new NvHeartConnectionManager<>(this));

        mAddressDelegate = addressDelegate;

        // Routing receives this kit as its connection-manager provider and the address delegate as
        // its address source.
        mSmartRouting = new SmartRouting<>(this, addressDelegate, new SmartRoutingStorage(context));

        mSendRecvManager = new SendRecvManager<>(this);

        // This kit registers itself as the send, result and process delegate, so all send/receive
        // events come back through the `on*` methods below.
        mSendRecvManager.setSendLifecycleDelegate(this);
        mSendRecvManager.setSenderResultDelegate(this);
        mSendRecvManager.setSendProcessLifecycleDelegate(this);

        // The handler thread pool is sized from the max connection count and can be switched to
        // one shared thread by config.
        HandlerThreadPool.Factory.init(mTunnelConfig.getTunnelName(), mTunnelConfig.getMaxConnectionCount(), mTunnelConfig.isEnableUseSingleThreadPool());
    }

    /**
     * `compareAndSet` turns repeated counts into single transitions: counts 1, 2, 3 report true
     * only once, and a later 0 reports false only once.
     */
    private void checkTunnelState(int connections) {
        if (connections > 0) {
            if (tunnelReady.compareAndSet(false, true)) {
                onTunnelStateChanged(true);
            }
        } else {
            if (tunnelReady.compareAndSet(true, false)) {
                onTunnelStateChanged(false);
            }
        }
    }

    @Override
    public void setNvConnectionManager(INvConnectionManager<C> manager) {
        mNvConnectionManager = manager;
    }

    @Override
    public void setNvHeartConnectionManager(NvHeartConnectionManager<C> manager) {
        mNvHeartConnectionManager = manager;

        if (mNvHeartConnectionManager == null) {
            return;
        }
        // The bridge reads `mNvHeartBeatListener` on every beat, so a later
        // `setNvHeartBeatListener` call takes effect without rewiring.
        mNvHeartConnectionManager.setNvHeartBeatListener(new NvHeartBeatListener() {
            @Override
            public void onHeartBeatReached() {
                if (mNvHeartBeatListener != null) {
                    mNvHeartBeatListener.onHeartBeatReached();
                }
            }
        });
    }

    @Override
    public void setNvHeartBeatListener(NvHeartBeatListener listener) {
        mNvHeartBeatListener = listener;
    }

    @Override
    public void start() {
        // Cleared first so `isConnected` can become true as soon as the first connection succeeds.
        mClosed.set(false);
        // Connections are not prepared on the main thread; from there the work is scheduled on
        // `ExecutorTask`, otherwise it runs right here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mNvConnectionManager.prepareConnections();
        } else {
            ExecutorTask.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    mNvConnectionManager.prepareConnections();
                }
            });
        }
        // The heartbeat starts right away, even when connection preparation was scheduled and has
        // not run yet.
        if (mNvHeartConnectionManager != null) {
            mNvHeartConnectionManager.startHeartBeat(mTunnelConfig);
        }
    }

    @Override
    public void setSmartRouting(ISmartRouting<C> routing) {
        mSmartRouting = routing;
    }

    @Override
    public void setMonitor(MonitorService service) {
        Monitor.getInstance().setDelegate(service);
    }

    @Override
    public void startRacing(List<SocketAddress> addressList) {
        Logger.shark(logTag, "startRacing...");
        // Racing runs only when routing ping is enabled in the config; otherwise the call just
        // logs.
        if (mTunnelConfig.isEnableRoutingPing()) {
            mSmartRouting.startRacing(addressList);
        }
    }

    @Override
    public void isolateConnection(C connection) {
        // Isolation is gated by the smart-routing-logic flag, which is separate from the
        // routing-ping flag that gates racing.
        if (mTunnelConfig.isUseSmartRoutingLogic()) {
            mSmartRouting.isolateConnection(connection);
        }
    }

    public final C createConnection(SocketAddress address) {
        return createConnection(address, null);
    }

    /**
     * Stamps the tunnel name onto the connection config, asks the creator delegate for a
     * connection, then wires listeners and the send/receive manager into it.
     */
    public final C createConnection(SocketAddress address, final NvConnectionListener<C> nvConnectionListener) {

        ConnectionConfig connectionConfig = mTunnelConfig.getConnectionConfig();
        connectionConfig._setTunnelKey(mTunnelConfig.getTunnelName());
        C connection = dispatchCreateConnection(connectionConfig, address);

        // The creator delegate is told about the new connection before any listener is attached to
        // it.
        dispatchConnectionCreated(connection);

        // An optional caller listener is added before the kit's own forwarding listener.
        if (nvConnectionListener != null) {
            connection.addNvConnectionListener(nvConnectionListener);
        }

        // Routes the connection's own events to this kit's `on*` methods, and through them to the
        // connection lifecycle delegate.
        connection.addNvConnectionListener(new NvConnectionListener<C>() {
            @Override
            public void onConnectSuccess(C connection) {
                BaseTunnelKit.this.onConnectSuccess(connection);
            }

            @Override
            public void onConnectClosed(C connection) {
                BaseTunnelKit.this.onConnectClosed(connection);
            }

            @Override
            public void onConnectFailed(C connection, Throwable e) {
                BaseTunnelKit.this.onConnectFailed(connection, e);
            }
        });

        // The same send/receive manager is both attached and set, so sends and received data on
        // this connection share this kit's manager.
        connection.attach(mSendRecvManager);

        connection.setSendRecvManager(mSendRecvManager);

        connection.setEnablePingUseSendThread(mTunnelConfig.isEnablePingUseSendThread());

        return connection;
    }

    @Override
    public INvConnectionManager<C> getINvConnectionManager() {
        return mNvConnectionManager;
    }

    @Override
    public List<SocketAddress> getAddressList() {
        return mAddressDelegate.getAddressList();
    }

    @Override
    public TunnelConfig getTunnelConfig() {
        return mTunnelConfig;
    }

    @Override
    public void stopRacing() {
        Logger.shark(logTag, "stopRacing...");
        if (mTunnelConfig.isEnableRoutingPing()) {
            mSmartRouting.stopRacing();
        }
    }

    @Override
    public void send(SPackage data) {
        mSendRecvManager.send(data);
    }

    @Override
    public void send(SPackage data, C connection) {
        mSendRecvManager.send(data, connection);
    }

    /**
     * A null package is ignored instead of being passed on.
     */
    @Override
    public void cancel(SPackage data) {
        if (data == null) return;
        mSendRecvManager.cancel(data);
    }

    @Override
    public List<SocketAddress> getHorseRacingAddress() {
        // Returns null when routing ping is disabled, so callers must handle null as well as a
        // list.
        if (mTunnelConfig.isEnableRoutingPing()) {
            return mSmartRouting.getHorseRacingAddress();
        }
        return null;
    }

    @Override
    public List<IsolationIP> getIsolationIPs() {
        // Returns null when smart-routing logic is disabled.
        if (mTunnelConfig.isUseSmartRoutingLogic()) {
            return mSmartRouting.getIsolationIPs();
        }
        return null;
    }

    /**
     * Forwards to the same dispatch method that `createConnection` uses, so both paths reach the
     * creator delegate.
     */
    @Override
    public C onCreateConnection(ConnectionConfig connectionConfig, SocketAddress socketAddress) {
        return dispatchCreateConnection(connectionConfig, socketAddress);
    }

    @Override
    public void onConnectionCreated(C tunnelKitConnection) {
        dispatchConnectionCreated(tunnelKitConnection);
    }

    @Override
    public void onConnectSuccess(C connection) {
        dispatchConnectSuccess(connection);
    }

    @Override
    public void onConnectClosed(C connection) {
        dispatchConnectClosed(connection);
    }

    @Override
    public void onConnectFailed(C connection, Throwable e) {
        dispatchConnectFailed(connection, e);
    }

    /******************************************
     * IConnection life callback
     ******************************************/
    @Override
    public void setConnectionLifecycleDelegate(IConnectionLifecycle<C> delegate) {
        mConnectionLifecycleDelegate = delegate;
    }

    @Override
    public void setConnectionCreatorDelegate(IConnectionCreator<C> delegate) {
        mConnectionCreatorDelegate = delegate;
    }

    /**
     * Returns null when no creator delegate is set.
     */
    @Override
    public C dispatchCreateConnection(ConnectionConfig connectionConfig, SocketAddress address) {
        C connection = null;
        if (mConnectionCreatorDelegate != null) {
            connection = mConnectionCreatorDelegate.onCreateConnection(connectionConfig, address);
        }
        return connection;
    }

    @Override
    public void dispatchConnectionCreated(C connection) {
        if (mConnectionCreatorDelegate != null) {
            mConnectionCreatorDelegate.onConnectionCreated(connection);
        }
    }

    @Override
    public void dispatchConnectSuccess(C connection) {
        if (mConnectionLifecycleDelegate != null) {
            mConnectionLifecycleDelegate.onConnectSuccess(connection);
        }
    }

    @Override
    public void dispatchConnectFailed(C connection, Throwable e) {
        if (mConnectionLifecycleDelegate != null) {
            mConnectionLifecycleDelegate.onConnectFailed(connection, e);
        }
    }

    @Override
    public void dispatchConnectClosed(C connection) {
        if (mConnectionLifecycleDelegate != null) {
            mConnectionLifecycleDelegate.onConnectClosed(connection);
        }
    }

    /******************************************
     * Send callback
     ******************************************/
    @Override
    public void onSendReady(SPackage data) {
        dispatchSendReady(data);
    }

    @Override
    public C onSendSelectConnection(SPackage data) {
        return dispatchSendSelectConnection(data);
    }

    @Override
    public boolean onSendIntercept(SPackage data, C connection) {
        return dispatchInterceptSend(data, connection);
    }

    @Override
    public void onSendStart(SPackage data, C connection) {
        dispatchSendStart(data, connection);
    }

    @Override
    public void onSendFailed(SPackage data, SendException e) {
        dispatchSendFailed(data, e);
    }

    @Override
    public void onSendCompleted(SPackage data, C connection) {
        dispatchSendCompleted(data, connection);
    }

    @Override
    public void onSendError(Throwable e) {
        dispatchSendError(e);
    }

    @Override
    public void setSendLifecycleDelegate(ISendLifecycle<C, SPackage> delegate) {
        mSendLifecycleDelegate = delegate;
    }

    @Override
    public void dispatchSendReady(SPackage data) {
        if (mSendLifecycleDelegate != null) {
            mSendLifecycleDelegate.onSendReady(data);
        }
    }

    /**
     * Returns null when no send delegate is set, leaving connection choice to `SendRecvManager`.
     */
    @Override
    public C dispatchSendSelectConnection(SPackage data) {
        C connection = null;
        if (mSendLifecycleDelegate != null) {
            connection = mSendLifecycleDelegate.onSendSelectConnection(data);
        }
        return connection;
    }

    /**
     * Defaults to false when no send delegate is set.
     */
    @Override
    public boolean dispatchInterceptSend(SPackage data, C connection) {
        boolean result = false;
        if (mSendLifecycleDelegate != null) {
            result = mSendLifecycleDelegate.onSendIntercept(data, connection);
        }
        return result;
    }

    @Override
    public void dispatchSendStart(SPackage data, C connection) {
        if (mSendLifecycleDelegate != null) {
            mSendLifecycleDelegate.onSendStart(data, connection);
        }
    }

    @Override
    public void dispatchSendFailed(SPackage data, SendException e) {
        if (mSendLifecycleDelegate != null) {
            mSendLifecycleDelegate.onSendFailed(data, e);
        }
    }

    @Override
    public void dispatchSendCompleted(SPackage data, C connection) {
        if (mSendLifecycleDelegate != null) {
            mSendLifecycleDelegate.onSendCompleted(data, connection);
        }
    }

    @Override
    public void dispatchSendError(Throwable e) {
        if (mSendLifecycleDelegate != null) {
            mSendLifecycleDelegate.onSendError(e);
        }
    }

    /******************************************
     * Receive callback
     ******************************************/
    @Override
    public void onDataReceived(RPackage data, C connection, int receivedBytes) {
        dispatchResultDataReceived(data, connection, receivedBytes);
    }

    @Override
    public void onError(SPackage data, SendException e) {
        dispatchResultSendError(data, e);
    }

    @Override
    public void onError(Throwable e) {
        dispatchResultError(e);
    }

    /******************************************
     * Dispatch receive callback
     ******************************************/

    @Override
    public void setSenderResultDelegate(ISenderResult<C, SPackage, RPackage> delegate) {
        mSenderResultDelegate = delegate;
    }

    /**
     * Results go to the result delegate registered by the outside caller, not back to the
     * send/receive manager.
     */
    @Override
    public void dispatchResultDataReceived(RPackage data, C connection, int receivedBytes) {
        if (mSenderResultDelegate != null) {
            mSenderResultDelegate.onDataReceived(data, connection, receivedBytes);
        }
    }

    @Override
    public void dispatchResultSendError(SPackage data, SendException e) {
        if (mSenderResultDelegate != null) {
            mSenderResultDelegate.onError(data, e);
        }
    }

    @Override
    public void dispatchResultError(Throwable e) {
        if (mSenderResultDelegate != null) {
            mSenderResultDelegate.onError(e);
        }
    }

    /**
     * Uses a soft close; the manager override then recounts, so closing the last connection
     * reports not ready.
     */
    @Override
    public void closeConnection(C connection) {
        mNvConnectionManager.softCloseConnection(connection);
    }

    @Override
    public void closeConnections() {
        mNvConnectionManager.closeConnections();
    }

    @Override
    public boolean isConnected() {
        // True only after `start` and before `close`, and only while the manager holds at least
        // one connection.
        return !mClosed.get() && CollectionUtils.isNotEmpty(mNvConnectionManager.getNvConnections());
    }

    @Override
    public boolean isClosed() {
        return mClosed.get();
    }

    @Override
    public void close() {
        Logger.d(logTag, "close tunnel...");
        // The flag is set first, so `isConnected` is already false while racing stops and
        // connections close.
        mClosed.set(true);
        stopRacing();
        // The `closeConnections` override recounts afterwards, which reports false if the tunnel
        // had been ready.
        mNvConnectionManager.closeConnections();
    }

    @Override
    public void onTunnelStateChanged(boolean ready) {
        dispatchTunnelStateChanged(ready);
    }

    @Override
    public void setTunnelLifecycleDelegate(ITunnelLifecycle delegate) {
        mTunnelLifecycleDelegate = delegate;
    }

    @Override
    public void dispatchTunnelStateChanged(boolean ready) {
        if (mTunnelLifecycleDelegate != null) {
            mTunnelLifecycleDelegate.onTunnelStateChanged(ready);
        }
    }

    /**
     * Process callbacks forward the package, connection and type byte unchanged to the process
     * delegate.
     */
    @Override
    public void onProcessStart(SPackage sPackage, C c, byte type) {
        dispatchProcessStart(sPackage,c,type);
    }

    /**
     * Elapsed time and request length are passed through as received; nothing in this class reads
     * them.
     */
    @Override
    public void onProcessCompleted(SPackage sPackage, C c, long elapsed, int requestLength, byte type) {
        dispatchProcessCompleted(sPackage,c,elapsed,requestLength,type);
    }

    @Override
    public void onProcessFailed(SPackage sPackage, C c, byte type) {
        dispatchProcessFailed(sPackage,c,type);
    }

    @Override
    public void setSendProcessLifecycleDelegate(ISendProcessLifecycle<C, SPackage> delegate) {
        mSendProcessLifecycle = delegate;
    }

    @Override
    public void dispatchProcessStart(SPackage sPackage, C c, byte type) {
        if (mSendProcessLifecycle != null) {
            mSendProcessLifecycle.onProcessStart(sPackage,c,type);
        }
    }

    @Override
    public void dispatchProcessCompleted(SPackage sPackage, C c, long elapsed, int requestLength, byte type) {
        if (mSendProcessLifecycle != null) {
            mSendProcessLifecycle.onProcessCompleted(sPackage,c,elapsed,requestLength,type);
        }
    }

    @Override
    public void dispatchProcessFailed(SPackage sPackage, C c, byte type) {
        if (mSendProcessLifecycle != null) {
            mSendProcessLifecycle.onProcessFailed(sPackage,c,type);
        }
    }

    /**
     * The kit is its own extension interface, so callers reach the `set*` methods through this
     * reference.
     */
    @Override
    public BaseTunnelExt<C> getTunnelExt() {
        return this;
    }


}
