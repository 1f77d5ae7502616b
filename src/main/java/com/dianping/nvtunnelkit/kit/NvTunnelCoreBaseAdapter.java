/*
 * Acts as one layer in a stack of tunnel cores: it wraps an inner core and presents the same
 * NvTunnelCoreDelegate interface to an outer caller. setUpTunnelAndTransmitter registers this
 * adapter as the inner core's connection-creator, connection-lifecycle and tunnel-lifecycle
 * delegate. It also builds a BaseTransmitter that converts each outgoing S into an inner S2
 * holder. Events from below arrive through the on* callbacks and are passed up through the
 * matching dispatch* methods to whatever delegates the outer layer set; each is a no-op when that
 * delegate is null. Control calls such as start, close and isConnected go straight to the inner
 * core, while send and cancel go through the transmitter, so setUpTunnelAndTransmitter must run
 * before any of them.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;

import java.net.SocketAddress;
import java.util.List;

/**
 * used for building multi-layer packaging
 */
public abstract class NvTunnelCoreBaseAdapter<C extends TunnelKitConnection, S, R, S2 extends DataUpdater<? super S2>, R2>
        implements NvTunnelCoreDelegate<C, S, R>,
        Packer.Generator<C, S, S2>,
        UnPacker.Generator<C, R2, R> {
    /**
     * The inner layer, null until setUpTunnelAndTransmitter runs; the control methods below
     * dereference it without a check, so calling them earlier throws NullPointerException.
     */
    private NvTunnelCoreDelegate<C, ? super S2, R2> mTunnelKit;

    /**
     * Delegates set by the outer layer; every dispatch method copies its field into a local first,
     * so the null check and the call use the same reference even if the field is reassigned in
     * between.
     */
    private IConnectionCreator<C> mConnectionCreatorDelegate;
    private IConnectionLifecycle<C> mConnectionLifecycleDelegate;
    private ISendLifecycle<C, S> mSendLifecycleDelegate;
    private ISendProcessLifecycle<C, S> mSendProcessLifecycle;
    private ISenderResult<C, S, R> mSenderResultDelegate;
    private ITunnelLifecycle mTunnelLifecycleDelegate;
    /**
     * Built only in setUpTunnelAndTransmitter; send, cancel and the connection-created and
     * connection-closed callbacks skip it while it is still null.
     */
    private BaseTransmitter<C, S, R, ? super S2, R2> mTransmitter;

    /**
     * This adapter registers itself with the inner core before the transmitter exists, so a
     * connection callback arriving in between reaches only the outer delegates, not the
     * transmitter.
     */
    protected void setUpTunnelAndTransmitter(final NvTunnelCoreDelegate<C, ? super S2, R2> tunnelKit, final HolderDelegate<S2, S> holderDelegate) {
        mTunnelKit = tunnelKit;
        mTunnelKit.setConnectionCreatorDelegate(this);
        mTunnelKit.setConnectionLifecycleDelegate(this);
        mTunnelKit.setTunnelLifecycleDelegate(this);

        // The anonymous subclass supplies createHolder, which uses the captured holderDelegate to
        // wrap an outer S into the S2 that the inner core sends.
        mTransmitter = new BaseTransmitter<C, S, R, S2, R2>(tunnelKit, this, this) {
            @Override
            protected S2 createHolder(S s) {
                return holderDelegate.newHolder(s);
            }
        };
        // Send lifecycle, send results and per-layer processing events from the transmitter all
        // come back into this adapter's on* methods, which forward them to the outer delegates.
        mTransmitter.setSendLifecycleDelegate(this);
        mTransmitter.setSenderResultDelegate(this);
        mTransmitter.setSendProcessLifecycleDelegate(this);
    }

    @Override
    public void setConnectionCreatorDelegate(IConnectionCreator<C> delegate) {
        this.mConnectionCreatorDelegate = delegate;
    }

    /**
     * Returns null when no creator delegate is set; the inner core receives this value from
     * onCreateConnection, because that method simply calls here.
     */
    @Override
    public C dispatchCreateConnection(ConnectionConfig config, SocketAddress addr) {
        IConnectionCreator<C> delegate = mConnectionCreatorDelegate;
        return delegate != null ? delegate.onCreateConnection(config, addr) : null;
    }

    @Override
    public void dispatchConnectionCreated(C conn) {
        IConnectionCreator<C> delegate = mConnectionCreatorDelegate;
        if (delegate != null) {
            delegate.onConnectionCreated(conn);
        }
    }

    @Override
    public void setConnectionLifecycleDelegate(IConnectionLifecycle<C> delegate) {
        this.mConnectionLifecycleDelegate = delegate;
    }

    @Override
    public void dispatchConnectSuccess(C conn) {
        IConnectionLifecycle<C> delegate = mConnectionLifecycleDelegate;
        if (delegate != null) {
            delegate.onConnectSuccess(conn);
        }
    }

    @Override
    public void dispatchConnectFailed(C conn, Throwable cause) {
        IConnectionLifecycle<C> delegate = mConnectionLifecycleDelegate;
        if (delegate != null) {
            delegate.onConnectFailed(conn, cause);
        }
    }

    @Override
    public void dispatchConnectClosed(C conn) {
        IConnectionLifecycle<C> delegate = mConnectionLifecycleDelegate;
        if (delegate != null) {
            delegate.onConnectClosed(conn);
        }
    }

    /**
     * These onSend* callbacks come from the transmitter and are relayed unchanged through the
     * dispatchSend* methods to the outer send lifecycle delegate.
     */
    @Override
    public void onSendReady(S s) {
        dispatchSendReady(s);
    }

    @Override
    public C onSendSelectConnection(S s) {
        return dispatchSendSelectConnection(s);
    }

    @Override
    public boolean onSendIntercept(S s, C conn) {
        return dispatchInterceptSend(s, conn);
    }

    @Override
    public void onSendStart(S s, C conn) {
        dispatchSendStart(s, conn);
    }

    @Override
    public void onSendFailed(S s, SendException e) {
        dispatchSendFailed(s, e);
    }

    @Override
    public void onSendCompleted(S s, C conn) {
        dispatchSendCompleted(s, conn);
    }

    @Override
    public void onSendError(Throwable error) {
        dispatchSendError(error);
    }

    @Override
    public void setSendLifecycleDelegate(ISendLifecycle<C, S> delegate) {
        this.mSendLifecycleDelegate = delegate;
    }

    @Override
    public void dispatchSendReady(S s) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        if (delegate != null) {
            delegate.onSendReady(s);
        }
    }

    /**
     * Returns null when no send lifecycle delegate has been set.
     */
    @Override
    public C dispatchSendSelectConnection(S s) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        return delegate != null ? delegate.onSendSelectConnection(s) : null;
    }

    /**
     * The short-circuit makes the result false when no delegate is set; otherwise it is whatever
     * the delegate's onSendIntercept returns.
     */
    @Override
    public boolean dispatchInterceptSend(S s, C conn) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        return delegate != null && delegate.onSendIntercept(s, conn);
    }

    @Override
    public void dispatchSendStart(S s, C conn) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        if (delegate != null) {
            delegate.onSendStart(s, conn);
        }
    }

    @Override
    public void dispatchSendFailed(S s, SendException e) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        if (delegate != null) {
            delegate.onSendFailed(s, e);
        }
    }

    @Override
    public void dispatchSendCompleted(S s, C conn) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        if (delegate != null) {
            delegate.onSendCompleted(s, conn);
        }
    }

    @Override
    public void dispatchSendError(Throwable error) {
        ISendLifecycle<C, S> delegate = mSendLifecycleDelegate;
        if (delegate != null) {
            delegate.onSendError(error);
        }
    }

    @Override
    public void setSenderResultDelegate(ISenderResult<C, S, R> delegate) {
        this.mSenderResultDelegate = delegate;
    }

    /**
     * The received result, its connection and retryCount are passed up unchanged.
     */
    @Override
    public void dispatchResultDataReceived(R r, C conn, int retryCount) {
        ISenderResult<C, S, R> delegate = mSenderResultDelegate;
        if (delegate != null) {
            delegate.onDataReceived(r, conn, retryCount);
        }
    }

    @Override
    public void dispatchResultSendError(S s, SendException e) {
        ISenderResult<C, S, R> delegate = mSenderResultDelegate;
        if (delegate != null) {
            delegate.onError(s, e);
        }
    }

    @Override
    public void dispatchResultError(Throwable error) {
        ISenderResult<C, S, R> delegate = mSenderResultDelegate;
        if (delegate != null) {
            delegate.onError(error);
        }
    }

    //------------------------------------------------------------//
    //---           implements of NvTunnelCoreDelegate         ---//
    //------------------------------------------------------------//
    @Override
    public void start() {
        // Forwards to the inner layer; in a stack of adapters, each layer forwards down until it
        // reaches the bottom core.
        mTunnelKit.start();
    }

    @Override
    public boolean isConnected() {
        return mTunnelKit.isConnected();
    }

    @Override
    public INvConnectionManager<C> getINvConnectionManager() {
        return mTunnelKit.getINvConnectionManager();
    }

    @Override
    public List<SocketAddress> getAddressList() {
        return mTunnelKit.getAddressList();
    }

    @Override
    public TunnelConfig getTunnelConfig() {
        return mTunnelKit.getTunnelConfig();
    }

    @Override
    public boolean isClosed() {
        return mTunnelKit.isClosed();
    }

    @Override
    public void closeConnection(C conn) {
        mTunnelKit.closeConnection(conn);
    }

    @Override
    public void closeConnections() {
        mTunnelKit.closeConnections();
    }

    @Override
    public void close() {
        mTunnelKit.close();
    }
    //------------------------------------------------------------//
    //---       implements of IConnectionCreator              ---//
    //------------------------------------------------------------//

    @Override
    public C onCreateConnection(ConnectionConfig config, SocketAddress addr) {
        // The inner core asks this layer for a connection, and this layer asks its own outer
        // creator, so creation is decided by the outermost creator delegate set.
        return dispatchCreateConnection(config, addr);
    }

    @Override
    public void onConnectionCreated(C conn) {
        // The new connection is handed to the transmitter first, then to the outer creator
        // delegate.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = mTransmitter;
        // While the transmitter has not been built, only the outer creator delegate is notified.
        if (transmitter != null) {
            transmitter.onConnectionOpened(conn);
        }
        dispatchConnectionCreated(conn);
    }
    //------------------------------------------------------------//
    //---       implements of IConnectionLifecycle            ---//
    //------------------------------------------------------------//

    @Override
    public void onConnectSuccess(C conn) {
        dispatchConnectSuccess(conn);
    }

    @Override
    public void onConnectClosed(C conn) {
        // Closing mirrors creation: the transmitter is told first, then the outer lifecycle
        // delegate.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = mTransmitter;
        if (transmitter != null) {
            transmitter.onConnectionClosed(conn);
        }
        dispatchConnectClosed(conn);
    }

    /**
     * Connect failures go only to the outer delegate; the transmitter is not notified.
     */
    @Override
    public void onConnectFailed(C conn, Throwable cause) {
        // Success and failure are forwarded untouched, keeping the same connection object at every
        // layer.
        dispatchConnectFailed(conn, cause);
    }

    //------------------------------------------------------------//
    //---         implements of NvTunnelCoreDelegate          ---//
    //------------------------------------------------------------//

    @Override
    public void send(S s) {
        // If the transmitter is still null, the data is dropped with no callback to any delegate.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = mTransmitter;
        if (transmitter != null) {
            transmitter.send(s);
        }
    }

    @Override
    public void send(S s, C conn) {
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = mTransmitter;
        if (transmitter != null) {
            transmitter.send(s, conn);
        }
    }

    @Override
    public void cancel(S s) {
        // Cancellation goes through the transmitter with the outer S, the same key passed to send.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = mTransmitter;
        if (transmitter != null) {
            transmitter.cancel(s);
        }
    }

    //------------------------------------------------------------//
    //---             implements of ISenderResult             ---//
    //------------------------------------------------------------//

    @Override
    public void onDataReceived(R r, C conn, int retryCount) {
        // Results produced by the transmitter are handed straight to the outer result delegate.
        dispatchResultDataReceived(r, conn, retryCount);
    }

    @Override
    public void onError(S s, SendException e) {
        // Send errors tied to a particular S and general errors use separate dispatch paths,
        // mirroring the two onError overloads.
        dispatchResultSendError(s, e);
    }

    @Override
    public void onError(Throwable error) {
        dispatchResultError(error);
    }

    //------------------------------------------------------------//
    //---             implements of ITunnelLifecycle              ---//
    //------------------------------------------------------------//
    @Override
    public void onTunnelStateChanged(boolean isConnected) {
        // The inner core reports its connected state here, and the state is relayed to the outer
        // tunnel lifecycle delegate.
        dispatchTunnelStateChanged(isConnected);
    }

    @Override
    public void setTunnelLifecycleDelegate(ITunnelLifecycle delegate) {
        this.mTunnelLifecycleDelegate = delegate;
    }

    @Override
    public void dispatchTunnelStateChanged(boolean isConnected) {
        ITunnelLifecycle delegate = mTunnelLifecycleDelegate;
        if (delegate != null) {
            delegate.onTunnelStateChanged(isConnected);
        }
    }

    //------------------------------------------------------------//
    //---         implements of ISendProcessLifecycle         ---//
    //------------------------------------------------------------//
    @Override
    public void onProcessStart(S data, C conn, byte layerType) {
        // layerType arrives from the transmitter and is forwarded unchanged; this layer's
        // getLayerType is not applied on this path.
        dispatchProcessStart(data, conn, layerType);
    }

    @Override
    public void onProcessCompleted(S data, C conn, long elapse, int dataSize, byte layerType) {
        // Elapsed time and data size are passed through without conversion.
        dispatchProcessCompleted(data, conn, elapse, dataSize, layerType);
    }

    @Override
    public void onProcessFailed(S data, C conn, byte layerType) {
        dispatchProcessFailed(data, conn, layerType);
    }

    @Override
    public void setSendProcessLifecycleDelegate(ISendProcessLifecycle<C, S> delegate) {
        this.mSendProcessLifecycle = delegate;
    }

    @Override
    public void dispatchProcessStart(S data, C conn, byte layerType) {
        ISendProcessLifecycle<C, S> delegate = mSendProcessLifecycle;
        if (delegate != null) {
            delegate.onProcessStart(data, conn, layerType);
        }
    }

    @Override
    public void dispatchProcessCompleted(S data, C conn, long elapse, int dataSize, byte layerType) {
        ISendProcessLifecycle<C, S> delegate = mSendProcessLifecycle;
        if (delegate != null) {
            delegate.onProcessCompleted(data, conn, elapse, dataSize, layerType);
        }
    }

    @Override
    public void dispatchProcessFailed(S data, C conn, byte layerType) {
        ISendProcessLifecycle<C, S> delegate = mSendProcessLifecycle;
        if (delegate != null) {
            delegate.onProcessFailed(data, conn, layerType);
        }
    }

    /**
     * 只在底层容器上获取 tunnel ext
     */
    @Override
    public BaseTunnelExt<C> getTunnelExt() {
        // The raw type lets the variable hold a layer of any generic shape. Example: adapter A
        // wraps adapter B, which wraps core X; starting from B, the loop moves to X and stops
        // because X is not an adapter. X is returned if it is a BaseTunnelExt, otherwise null. A
        // layer whose mTunnelKit is still null also ends the loop, and null is returned.
        NvTunnelCoreDelegate tunnelKit = mTunnelKit;
        while (tunnelKit instanceof NvTunnelCoreBaseAdapter) {
            tunnelKit = ((NvTunnelCoreBaseAdapter) tunnelKit).mTunnelKit;
        }
        if (tunnelKit instanceof BaseTunnelExt) {
            return (BaseTunnelExt<C>) tunnelKit;
        } else {
            return null;
        }
    }

    /**
     * Default value of -1; subclasses can override it to identify their layer.
     */
    protected byte getLayerType() {
        return -1;
    }

    /**
     * Turns an outer S into the inner S2 holder; it is invoked whenever the transmitter calls
     * createHolder.
     */
    public interface HolderDelegate<S2, S> {
        S2 newHolder(S s);
    }

}
