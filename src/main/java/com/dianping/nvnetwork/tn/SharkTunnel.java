/*
 * Configures a TN tunnel to use Shark connections and request and response adapters. It installs a
 * connection manager whose address list can be replaced by a single debug address. The constructor
 * subscribes to RxBus messages that close, reopen or report connections. dispatchSuccess records a
 * snapshot of the current connections in the request status for responses not yet marked as sent,
 * then hands the response to the base.
 */
package com.dianping.nvnetwork.tn;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.util.RxBus;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.core.SafetySubscriber;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.BaseTunnelKit;
import com.dianping.nvtunnelkit.kit.ConnectionManager;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.tn.TNBaseTunnel;
import com.dianping.nvtunnelkit.tn.TNRequestAdapter;
import com.dianping.nvtunnelkit.tn.TNResponse;
import com.dianping.nvtunnelkit.tn.TNResponseAdapter;
import com.dianping.nvtunnelkit.tn.TNTunnelConfig;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;

public class SharkTunnel extends TNBaseTunnel<SharkConnection> {

    private static final String TAG = "SharkTunnel";

    /**
     * These are the Message.what values the RxBus subscriber acts on; any other value is ignored.
     */
    public static final int NOTIFY_RECONNECT = 30000;
    public static final int NOTIFY_DEBUG_QUERY_SHARK_INIT_DATA = 30001;
    public static final int NOTIFY_DEBUG_CLOSE_SHARK_TUNNEL = 30002;
    public static final int CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL = 30003;

    public SharkTunnel(Context context, TNTunnelConfig tnTunnelConfig, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        super(context, tnTunnelConfig, tunnelConfig, addressDelegate);
        BaseTunnelKit baseTunnelKit = getBaseTunnelKit();
        ConnectionManager<SharkConnection> connectionManager = new ConnectionManager<SharkConnection>(baseTunnelKit) {
            @Override
            public List<SocketAddress> getAddressList() {
                List<SocketAddress> addresses;
                // The override needs debug mode, a non-empty ip and a port of at least 0. Example:
                // ip set and port 8080 gives a one-element list; a port of -1 falls back to the
                // normal list.
                if (NVGlobal.debug() && StringUtils.isNotEmpty(NVGlobal.debugTunnelIP()) && NVGlobal.debugTunnelPort() >= 0) {
                    addresses = Collections.singletonList((SocketAddress)new InetSocketAddress(NVGlobal.debugTunnelIP(), NVGlobal.debugTunnelPort()));
                } else {
                    addresses = super.getAddressList();
                }

                if (NVGlobal.debug()) {
                    Log.d(SharkTunnel.TAG, "shark - addresses: " + addresses);
                }

                return addresses;
            }
        };
        connectionManager.setMaxConnectionCount(tunnelConfig.getMaxConnectionCount());
        connectionManager.setMultiConnection(tunnelConfig.isMultiConnection());
        baseTunnelKit.setNvConnectionManager(connectionManager);

        // Buffering on backpressure keeps bursts of messages queued instead of failing, and
        // observeOn runs the close and prepare work on the computation scheduler rather than on
        // the posting thread.
        RxBus.getDefault().toObserverable(Message.class)
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .subscribe(new SafetySubscriber<Message>() {
                    @Override
                    public void onNext(Message msg) {
                        // The manager is fetched for each message instead of being captured once
                        // in the constructor.
                        INvConnectionManager<SharkConnection> connectionManager = getINvConnectionManager();
                        if (msg.what == NOTIFY_RECONNECT) {
                            com.dianping.nvnetwork.util.Log.w(">>>> notify disconnect.");
                            // Closing first means prepareConnections opens fresh connections
                            // instead of reusing the old ones.
                            connectionManager.closeConnections();
                            connectionManager.prepareConnections();
                        } else if (msg.what == NOTIFY_DEBUG_QUERY_SHARK_INIT_DATA) {
                            List<SharkConnection> connections = connectionManager.getNvConnections();
                            // The status event is posted before the lock is taken; it is true when
                            // at least one connection exists.
                            NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE, !connections.isEmpty());
                            // The list itself is the lock, the same one dispatchSuccess takes, so
                            // iteration does not overlap another holder of that lock.
                            synchronized (connections) {
                                for (SharkConnection connection : connections) {
                                    NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, connection.sharkConnInfo());
                                }
                            }
                        } else if (msg.what == NOTIFY_DEBUG_CLOSE_SHARK_TUNNEL) {
                            connectionManager.closeConnections();
                        } else if (msg.what == CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL) {
                            connectionManager.prepareConnections();
                        }
                    }
                });
    }

    @Override
    protected SharkConnection newConnection(ConnectionConfig connectionConfig, SocketAddress address) {
        return new SharkConnection(connectionConfig, address);
    }

    @Override
    public TNRequestAdapter getTNRequestAdapter() {
        return new SharkRequestAdapter();
    }

    @Override
    public TNResponseAdapter getTNResponseAdapter() {
        return new SharkResponseAdapter();
    }

    @Override
    public void dispatchSuccess(TNResponse tnResponse) {

        // Only responses with a non-empty id that are not yet flagged hasSentToServer record the
        // connection snapshot; every response still reaches the base.
        if (tnResponse != null && !tnResponse.hasSentToServer && StringUtils.isNotEmpty(tnResponse.id)) {
            List<SharkConnection> connections = getINvConnectionManager().getNvConnections();
            List<SharkConnection> sharkConnections;
            // The copy is taken under the list's lock, so ivNew gets a stable snapshot that later
            // connection changes do not alter.
            synchronized (connections) {
                sharkConnections = new ArrayList<>(connections);
            }

            InnerStatusHelper.status(tnResponse.id).ivNew(sharkConnections);
        }

        super.dispatchSuccess(tnResponse);
    }
}
