/*
 * Tunnel wrapper over SharkOldConnection that takes commands from the RxBus to reconnect, close,
 * reopen or report its connections for debugging, and feeds request timings into InnerStatusHelper
 * and TNNetMonitor. Request ids key the shared InnerStatus records. Process hooks and onSendStart
 * record write and layer timings as a request goes out. The wrapped callback adds RTTs, elapses
 * and sizes when the response or ack arrives. Connection state changes store the latest Shark
 * connect time.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;
import android.os.Message;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.shark.monitor.TNNetMonitor;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.RxBus;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.core.SafetySubscriber;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.net.SocketAddress;
import java.util.List;

import rx.schedulers.Schedulers;

public class SharkOldTunnel extends TNTunnelWrapper<SharkOldConnection> implements SharkCallbackSetter {
    private static final String TAG = "SharkOldTunnel";

    /**
     * These four codes are matched against Message.what in the bus subscriber set up in the
     * constructor; any other code is ignored.
     */
    public static final int NOTIFY_RECONNECT = 30000;
    public static final int NOTIFY_DEBUG_QUERY_SHARK_INIT_DATA = 30001;
    public static final int NOTIFY_DEBUG_CLOSE_SHARK_TUNNEL = 30002;
    public static final int CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL = 30003;

    public static final byte LAYER_KIT = 0;
    public static final byte LAYER_TLS = 1;
    public static final byte LAYER_BINARY = 2;
    public static final byte LAYER_TN = 3;
    /**
     * Monitor shared per context through TNNetMonitor.instance. It gets transaction start, TCP and
     * HTTP RTT, bytes read and completion, keyed by request id.
     */
    private final TNNetMonitor mMonitor;

    public SharkOldTunnel(Context context, TNTunnelConfig config, TunnelConfig kitConfig,
                          AddressDelegate addressDelegate) {
        super(context, config, kitConfig, addressDelegate);
        mMonitor = TNNetMonitor.instance(context);
        // Bus messages are buffered under backpressure and handled on the computation scheduler,
        // so closing and preparing connections runs off the thread that posted the message.
        RxBus.getDefault().toObserverable(Message.class).onBackpressureBuffer()
                .observeOn(Schedulers.computation()).subscribe(new SafetySubscriber<Message>() {
            @Override
            public void onNext(Message message) {
                INvConnectionManager<SharkOldConnection> manager = getINvConnectionManager();
                // Closing before preparing drops the current connections, so fresh ones take their
                // place instead of adding to them.
                if (message.what == NOTIFY_RECONNECT) {
                    Log.w(">>>> notify disconnect.");
                    manager.closeConnections();
                    manager.prepareConnections();
                } else if (message.what == NOTIFY_DEBUG_QUERY_SHARK_INIT_DATA) {
                    List<SharkOldConnection> connections = manager.getNvConnections();
                    // Posts whether any connection exists, then one event per connection. The loop
                    // holds the list's own lock so that other code synchronizing on that list
                    // cannot change it mid-iteration.
                    NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE, !connections.isEmpty());
                    synchronized (connections) {
                        for (SharkOldConnection connection : connections) {
                            NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, connection.sharkConnInfo());
                        }
                    }
                } else if (message.what == NOTIFY_DEBUG_CLOSE_SHARK_TUNNEL) {
                    manager.closeConnections();
                } else if (message.what == CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL) {
                    manager.prepareConnections();
                }
            }
        });
    }

    @Override
    public void setCallback(final TNCallback callback) {
        // The caller's callback is wrapped rather than passed straight to super, so tunnel
        // bookkeeping runs first; the callback may be null, and the wrapper's onSendStart does
        // nothing.
        super.setCallback(new TNCallback() {
            @Override
            public void onReceived(TNSession session) {
                TNResponse resp = session.resp;
                final InnerStatusHelper.InnerStatus status = InnerStatusHelper.status(resp.id);
                // An ack is marked positive only when ackCode > 0. RTT is converted from
                // nanoseconds since the recorded write start to milliseconds, e.g. 45,000,000 ns
                // gives 45 ms.
                if (resp.isAck) {
                    status.ackCode(resp.ackCode).ack(resp.ackCode > 0);
                    session.tcpRtt = (System.nanoTime() - status.getTcpWriteStart()) / 1000000;
                    mMonitor.updateTcpRtt(session.tcpRtt); // 设置 TCP RTT
                    mMonitor.notifyBytesRead(resp.id); // 网络监控收到数据
                } else {
                    // A full response instead copies scores, the session's RTT, decompress and
                    // decrypt elapses and timestamps into the status. The size stored is sent plus
                    // received bytes, e.g. 300 + 1200 = 1500.
                    status.ivScore(session.scores);
                    status.tcpRttInfo(session.tcpRtt);
                    status.respDecompressElapse(resp.decompressElapse);
                    status.respDecryptElapse(resp.decryptElapse);
                    status.respReceivedTimestamp(resp.receivedTimestamp);
                    status.respReceivedEndTimestamp(resp.receivedEndTimestamp);
                    status.setSize(session.sentBytes + session.receiveBytes);
                    // 设置 Shark 服务端 RTT
                    mMonitor.updateHttpRtt(status.getHttpRtt());
                    // 通知网络监控请求结束
                    mMonitor.notifyRequestCompleted(resp.id);
                }

                // The caller is told only after status and monitor are updated, so it sees the
                // filled-in status.
                if (callback != null) {
                    callback.onReceived(session);
                }
            }

            @Override
            public void onError(TNSession session, SendException exception) {
                if (callback != null) {
                    callback.onError(session, exception);
                }
            }

            @Override
            public void onError(Throwable inner) {
                if (callback != null) {
                    callback.onError(inner);
                }
            }

            @Override
            public void onSendStart(TNSession session, String connId) {
            }
        });
    }

    @Override
    public void onSendStart(TNRequest request, SharkOldConnection connection) {
        // Super runs first; requests with an empty id are skipped because status records are
        // looked up by id.
        super.onSendStart(request, connection);
        String id = request.id;
        if (StringUtils.isEmpty(id)) {
            return;
        }
        InnerStatusHelper.status(id).tcpWrite();
        InnerStatusHelper.status(id).tcpSend();
        InnerStatusHelper.status(id).ipCon(connection.getAddressIp());
    }

    @Override
    public SharkOldConnection onCreateConnection(final ConnectionConfig connectionConfig,
                                                 final SocketAddress address) {
        // Each call builds a new connection from the given config and address.
        return new SharkOldConnection(connectionConfig, address);
    }

    @Override
    public void onProcessStart(TNRequest request, SharkOldConnection connection, byte process) {
        // Both helpers run before the id check, so they see requests whose id is empty. The
        // process byte is one of the LAYER constants, and only the kit layer records a start. That
        // start is stored in the status and passed to the monitor as wall-clock milliseconds.
        super.onProcessStart(request, connection, process);
        TunnelInnerStatusHelper.onProcessStart(request, connection, process);
        String id = request.id;
        if (StringUtils.isEmpty(id)) {
            return;
        }
        final InnerStatusHelper.InnerStatus status = InnerStatusHelper.status(id);
        switch (process) {
            case LAYER_KIT:
                status.reqTcpWriteStart();
                mMonitor.notifyStartTransaction(id, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    @Override
    public void onProcessCompleted(TNRequest request, SharkOldConnection connection,
                                   long processElapse, int processResult, byte process) {
        super.onProcessCompleted(request, connection, processElapse, processResult, process);
        TunnelInnerStatusHelper.onProcessCompleted(request, connection, processElapse, processResult, process);
        String id = request.id;
        if (StringUtils.isEmpty(id)) {
            return;
        }
        final InnerStatusHelper.InnerStatus status = InnerStatusHelper.status(id);
        // The kit layer stores the write elapse with its result, TLS stores encryption time and TN
        // compression time. LAYER_BINARY has no case and records nothing.
        switch (process) {
            case LAYER_KIT:
                status.reqTcpWriteCompleted(processElapse, processResult);
                break;
            case LAYER_TLS:
                status.reqEncryptCompleted(processElapse);
                break;
            case LAYER_TN:
                status.reqCompressCompleted(processElapse);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTunnelStateChanged(boolean isConnected) {
        super.onTunnelStateChanged(isConnected);
        // Connected stores the current nanoTime; disconnected stores -1, so no earlier connect
        // time is kept once the tunnel drops.
        if (isConnected) {
            InnerStatusHelper.updateLatestSharkConnectTime(System.nanoTime());
        } else {
            InnerStatusHelper.updateLatestSharkConnectTime(-1);
        }
    }
}
