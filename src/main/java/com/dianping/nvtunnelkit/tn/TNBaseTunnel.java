/*
 * Tunnel for TNRequest and TNResponse, built from three parts wired in the constructor: an
 * anonymous BaseTunnelKit, a TNSecureManagerHelper and a TNSendRecvManager. Connection management
 * calls such as start, racing, isolate, close and the address list are forwarded to the kit. send,
 * cancel and session lookup go to the send-receive manager. The tunnel registers itself as the
 * kit's connection listener, so a successful connect sets up security for that connection. A
 * closed connection is first handed to the manager, and then its security is released. Results and
 * errors reach the single Callback stored by setCallback.
 */
package com.dianping.nvtunnelkit.tn;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnectionListener;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.ext.NvHeartBeatListener;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.BaseTunnelKit;
import com.dianping.nvtunnelkit.kit.NvTunnel;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.secure.SecureInfo;

import java.net.SocketAddress;
import java.util.List;

public abstract class TNBaseTunnel<C extends TNTunnelConnection> implements NvTunnel<TNRequest, TNResponse, C>,
    NvConnectionListener<C>, ITNSessionCallback {

  private final static String TAG = LogTagUtils.logTag("TNBaseTunnel");

  private final TNSecureManagerHelper mTNSecureManagerHelper;

  private final BaseTunnelKit<C> mBaseTunnelKit;
  private final TNSendRecvManager<C> mTNSendRecvManager;
  private Callback<TNRequest, TNResponse> mCallback;

  public TNBaseTunnel(Context context, final TNTunnelConfig tnTunnelConfig, TunnelConfig tunnelConfig,
                      AddressDelegate addressDelegate) {
    // The anonymous kit sends connection creation back to this class's abstract newConnection, so
    // each subclass chooses the concrete connection type while the kit manages it.
    mBaseTunnelKit = new BaseTunnelKit<C>(context, tunnelConfig, addressDelegate) {
      @Override
      protected C newConnection(ConnectionConfig connectionConfig, SocketAddress socketAddress) {
        return TNBaseTunnel.this.newConnection(connectionConfig, socketAddress);
      }
    };
    // The helper receives this tunnel before mTNSendRecvManager is assigned. Any getSession call
    // made during the helper's construction would therefore reach a null manager.
    mTNSecureManagerHelper = new TNSecureManagerHelper(TNBaseTunnel.this, context, tnTunnelConfig.secureDelegate);

    mTNSendRecvManager = new TNSendRecvManager<>(TNBaseTunnel.this, mBaseTunnelKit, tnTunnelConfig);

    // The listener is registered last, so connection events raised through the kit find both
    // helpers already assigned.
    mBaseTunnelKit.setNvConnectionListener(this);
  }

  public void start() {
    mBaseTunnelKit.start();
  }


  /**
   * Until a callback is set, dispatchSuccess and dispatchError return without doing anything, so
   * results arriving earlier are dropped.
   */
  public void setCallback(Callback<TNRequest, TNResponse> callback) {

    mCallback = callback;
  }

  @Override
  public void send(TNRequest tnRequest) {
    mTNSendRecvManager.send(tnRequest);
  }

  @Override
  public void cancel(TNRequest tnRequest) {
    mTNSendRecvManager.cancel(tnRequest);
  }

  /**
   * Package-private route for sending an already formed SPackage through the same send-receive
   * manager as public send.
   */
  void sendInternal(SPackage sPackage) {
    mTNSendRecvManager.sendInternal(sPackage);
  }

  protected abstract C newConnection(ConnectionConfig proto, SocketAddress socketAddress);

  /**
   * This method is final, so creation always goes kit first, then the anonymous override, then the
   * subclass's newConnection.
   */
  @Override
  public final C createConnection(SocketAddress socketAddress) {
    return mBaseTunnelKit.createConnection(socketAddress);
  }

  @Override
  public INvConnectionManager<C> getINvConnectionManager() {
    return mBaseTunnelKit.getINvConnectionManager();
  }

  @Override
  public TunnelConfig getTunnelConfig() {
    return mBaseTunnelKit.getTunnelConfig();
  }

  protected BaseTunnelKit<C> getBaseTunnelKit() {
    return mBaseTunnelKit;
  }

  @Override
  public List<SocketAddress> getAddressList() {
    return mBaseTunnelKit.getAddressList();
  }

  public TNSecureManagerHelper getTNSecureManagerHelper() {
    return mTNSecureManagerHelper;
  }


  @Override
  public void dispatchSuccess(TNResponse tnResponse) {
    if (mCallback != null) {
      mCallback.onSuccess(tnResponse);
    }
  }

  /**
   * A SendException goes to the two-argument onError together with its request. Any other
   * throwable goes to the one-argument onError, which receives no request.
   */
  @Override
  public void dispatchError(TNRequest request, Throwable e) {
    if (mCallback == null) {
      return;
    }
    if (e instanceof SendException) {
      mCallback.onError(request, (SendException) e);
    } else {
      mCallback.onError(e);
    }
  }

  /**
   * Each call returns a new adapter; none is cached.
   */
  public TNRequestAdapter getTNRequestAdapter() {
    return new TNRequestAdapter();
  }

  /**
   * Like the request adapter, a fresh instance is returned on every call.
   */
  public TNResponseAdapter getTNResponseAdapter() {
    return new TNResponseAdapter();
  }

  @Override
  public void onConnectSuccess(C connection) {
    mTNSecureManagerHelper.initConnectionSecure(connection);
  }

  /**
   * Connect failures are not passed to the callback or the helpers here.
   */
  @Override
  public void onConnectFailed(C connection, Throwable e) {

  }

  @Override
  public void onConnectClosed(C connection) {
    // The manager processes the closed connection before that connection's secure state is
    // released.
    if (mTNSendRecvManager != null) {
      mTNSendRecvManager.handleConnectionClosed(connection);
    }
    mTNSecureManagerHelper.releaseConnectionSecure(connection);
  }

  public void setNvHeartBeatListener(NvHeartBeatListener nvHeartBeatListener) {

    mBaseTunnelKit.setNvHeartBeatListener(nvHeartBeatListener);
  }

  public void setMonitor(MonitorService monitor) {
    mBaseTunnelKit.setMonitor(monitor);
  }

  public void startRacing(List<SocketAddress> addressList) {

    mBaseTunnelKit.startRacing(addressList);
  }

  public void isolateConnection(C connection) {
    mBaseTunnelKit.isolateConnection(connection);
  }

  public TNSession getSession(String sessionId) {
    return mTNSendRecvManager.getSession(sessionId);
  }

  @Override
  public void closeConnection(C connection) {
    mBaseTunnelKit.closeConnection(connection);
  }

  @Override
  public boolean isConnected() {
    return mBaseTunnelKit.isConnected();
  }

  @Override
  public boolean isClosed() {
    return mBaseTunnelKit.isClosed();
  }

  @Override
  public void close() {
    mBaseTunnelKit.close();
  }

  /**
   * Supplied through TNTunnelConfig and passed to the secure helper. It provides SecureInfo and
   * receives the helper in onSocketSecureInit.
   */
  public interface SecureDelegate {

    void onSocketSecureInit(TNSecureManagerHelper secureManagerHelper);

    SecureInfo getSecureInfo();
  }

}
