/*
 * Runs a QUIC tunnel that can send early data (0-RTT) before a handshake finishes. The first
 * successful connection stores its IP in MQuic storage. Later, when the connection pool is empty
 * and a request allows 0-RTT, a connection to that stored IP is built if the stored session ticket
 * is still valid, and the request is routed to it. Each request gets a 0-RTT status code in
 * InnerStatusHelper, and a connectivity broadcast closes all connections when the network comes
 * back. The callback wrapper records response timing before forwarding it, and close() resets the
 * IP-cache flag and the 0-RTT connection.
 */
package com.dianping.nvnetwork.shark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.tnold.TNTunnel;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnectionListener;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.sankuai.meituan.mquic.MQuicAsyncClient;
import com.sankuai.meituan.mquic.MQuicManager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;

public class QuicTunnel extends TNTunnelWrapper<QuicConnection> implements SharkCallbackSetter {
    private static final String TAG = LogTagUtils.logTag("QuicTunnel");
    private static final String TRANSPORT_PARAMS = "transport_params";
    private static final String SESSION_TICKET = "session_ticket";
    private static final String SESSION_TICKET_TIMEOUT = "session_ticket_timeout";
    private static final String LAST_BEST_IP = "last_best_ip";
    private static final String PSK_COMBINATION = "psk_combination";
    /**
     * Lets only the first successful connection after construction or close() write LAST_BEST_IP;
     * onConnectSuccess clears it and close() sets it again.
     */
    private boolean canCacheIp = true;
    /**
     * Created at most once until close() clears it, and returned by onSendSelectConnection only
     * while the pool is empty.
     */
    private QuicConnection quicConnection0Rtt;
    /**
     * Set by the constructor and read by the receiver callback, which may run on another thread,
     * hence volatile.
     */
    private volatile boolean mRegisterTriggered;
    /**
     * Static and set only by preloadMQUICIO; when true it adds 1000 to the codes reported for
     * tunnel_0rtt_init and tunnel_0rtt_compliant.
     */
    private static boolean isQuicPreStartQUICIO = false;
    /**
     * Adds 100 to report codes until the first tunnel_0rtt_init report clears it; is0rttCompliant
     * reads it but never clears it.
     */
    private boolean isFirstReport = true;
    private TunnelConfig mTunnelConfig;

    @Override
    public void start(){
        super.start();
        Logger.d("mquic", "Early data 0rtt connect start, switch: " + NVGlobalConfig.instance().isQuicEnable0RTT() );
    }

    @Override
    public void close() {
        super.close();
        // Lets the next successful connection refresh the cached IP.
        canCacheIp = true;
        // The next send that meets the conditions builds a fresh 0-RTT connection.
        quicConnection0Rtt = null;
    }

    public QuicTunnel(Context context, final TNTunnelConfig connOption, TunnelConfig tunnelConfig, AddressDelegate delegate) {
        super(context, connOption, tunnelConfig, delegate);
        addConnectivityChangedEvent(context);
        mTunnelConfig = tunnelConfig;
    }

    private void addConnectivityChangedEvent(Context context) {
        mRegisterTriggered = true;
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver connectivityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first broadcast arrives right after registration and is ignored
                if (mRegisterTriggered) {
                    mRegisterTriggered = false;
                    return;
                }
                // Only a change to a connected state acts; losing the network is logged and
                // ignored.
                boolean isNetworkConnected = NetworkUtils.isNetworkConnected();
                Logger.d(TAG, "connectivity state changed! isConnected: " + isNetworkConnected);
                if (!isNetworkConnected) {
                    return;
                }
                INvConnectionManager<QuicConnection> mQuicConManager = getINvConnectionManager();
                if (mQuicConManager != null) {
                    // Drops every existing connection, so later sends must use new connections.
                    mQuicConManager.closeConnections();
                }
            }
        };

        context.registerReceiver(connectivityBroadcastReceiver, filter);
    }

    /**
     * Reads stored 0-RTT data before any tunnel needs it and discards the results. On the Java
     * path the read may also delete an expired ticket.
     */
    public static void preloadMQUICIO() {
        // Both switches must be on; otherwise nothing is read and the flag stays false.
        isQuicPreStartQUICIO = NVGlobalConfig.instance().isQuicPreStartQUICIO() && NVGlobalConfig.instance().isQuicEnable0RTT();
        if (isQuicPreStartQUICIO) {
            long startTime = SystemClock.elapsedRealtime();
            // Combination mode 1 reads a single combined entry. Any other value runs the Java
            // check, which may remove expired entries.
            if (1 == NVGlobalConfig.instance().getQuicEnable0RTTCombination()) {
                MQuicAsyncClient.storageReadData(PSK_COMBINATION);
            } else {
                is0rttCompliantJava();
            }
            MQuicAsyncClient.storageReadString(LAST_BEST_IP);
            if(NVGlobal.debug()){
                Logger.d("mquic", "Early data 0rtt preloadMQUICIO, cost: " + (SystemClock.elapsedRealtime() - startTime));
            }
        }
    }

    private void init0RttConnIfNeed() {
        // is0rttCompliant is evaluated last, so its storage check and report run only when 0-RTT
        // is enabled, no connection exists yet and the pool is empty.
        if (NVGlobalConfig.instance().isQuicEnable0RTT() && quicConnection0Rtt == null && getINvConnectionManager().getNvConnections().isEmpty() && is0rttCompliant()) {
            long startTime = SystemClock.elapsedRealtime();
            String ip = MQuicAsyncClient.storageReadString(LAST_BEST_IP);
            // With no stored IP, no connection is created, and the check repeats on the next send.
            if (StringUtils.isNotEmpty(ip)) {
                // The port is fixed at 443; only the IP comes from storage.
                InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, 443);
                quicConnection0Rtt = tunnelKit.createConnection(inetSocketAddress, new NvConnectionListener<QuicConnection>() {
                    @Override
                    public void onConnectSuccess(QuicConnection conn) {
                        handle0RttConnectionStatus(conn, 1);
                        conn.setEnable0Rtt(false);
                        // The connection joins the pool only if there is room. For example, with a
                        // maximum of 2 and 2 pooled connections, it is soft-closed instead.
                        if (getINvConnectionManager().getMaxConnectionCount() > getINvConnectionManager().getNvConnections().size()) {
                            getINvConnectionManager().onConnectSuccess(conn);
                            if(NVGlobal.debug()){
                                Logger.d("mquic", "Early data 0rtt connection enter poll ip: " + conn.getAddressIp());
                            }
                        } else {
                            if(NVGlobal.debug()){
                                Logger.d("mquic", "Early data 0rtt connection not enter poll ip: " + conn.getAddressIp());
                            }
                            conn.softClose();
                        }
                    }

                    @Override
                    public void onConnectClosed(QuicConnection conn) {
                        // Status 2 marks a close and status 1 a success;
                        // handle0RttConnectionStatus reports them as 400 and 200.
                        handle0RttConnectionStatus(conn, 2);
                        if(NVGlobal.debug()){
                            Logger.d("mquic", "Early data 0rtt connection closed. ip: " + conn.getAddressIp());
                        }
                    }

                    @Override
                    public void onConnectFailed(QuicConnection conn, Throwable e) {
                    }
                });
                quicConnection0Rtt.setEnable0Rtt(true);
                int cost = (int)(SystemClock.elapsedRealtime() - startTime);
                if(NVGlobalConfig.instance().getConnectStatusReport()){
                    // The report code adds 100 for the first report and 1000 if preloading ran. A
                    // first report after preloading sends 1100, and later ones send 1000.
                    Monitor.getInstance().pv4(0L, "tunnel_0rtt_init", 0, 5, (isFirstReport ? 100 : 0) + (isQuicPreStartQUICIO ? 1000 : 0), 10, 10, cost, "", "", 100);
                    isFirstReport = false;
                }
                if(NVGlobal.debug()){
                    Logger.d("mquic", "Early data 0rtt connect create, cost: " + cost);
                }
            }
        }
    }

    /**
     * Reports how many requests this connection carried, then writes the status to every pending
     * session whose oldConn is this connection.
     */
    private void handle0RttConnectionStatus(final QuicConnection conn, final int status) {
        if(NVGlobalConfig.instance().getConnectStatusReport()){
            Monitor.getInstance().pv4(0L, "0rtt_request_count", 0, 5, status == 1 ? 200 : 400, 10, 10, conn.requestCount(), "", "", 100);
            if(NVGlobal.debug()){
                Logger.d("mquic", "Early data 0rtt 0rtt_request_count " + conn.requestCount() + " status " + status);
            }
        }
        Collection<TNTunnel.SessionExtend> values = sessionExtendMap.values();
        for (TNTunnel.SessionExtend sessionExtend : values) {
            TNSession session = sessionExtend.tnSession;
            if (session.oldConn == conn) {
                if(NVGlobal.debug()){
                    Logger.d("mquic", "Early data 0rtt handle 0rtt status " + session.request.url);
                }
                InnerStatusHelper.status(session.request.id).quic0RttStatus(status);
            }
        }
    }

    /**
     * Both the transport params and the ticket must exist. The timeout is read as epoch seconds;
     * for example, a timeout of 1000 with a current time of 2000 counts as expired, so all three
     * entries are removed and false is returned. A value that does not parse as an int also
     * returns false.
     */
    private static boolean is0rttCompliantJava() {
        if (MQuicAsyncClient.storageIsExist(TRANSPORT_PARAMS) && MQuicAsyncClient.storageIsExist(SESSION_TICKET)) {
            String timeoutUnix = MQuicAsyncClient.storageReadString(SESSION_TICKET_TIMEOUT);
            if (StringUtils.isEmpty(timeoutUnix)) {
                return false;
            }
            try {
                long endTime = Integer.parseInt(timeoutUnix);
                long currentTime = System.currentTimeMillis() / 1000;
                if (endTime < currentTime) {
                    MQuicAsyncClient.storageRemove(TRANSPORT_PARAMS);
                    MQuicAsyncClient.storageRemove(SESSION_TICKET);
                    MQuicAsyncClient.storageRemove(SESSION_TICKET_TIMEOUT);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A config switch picks the Java storage check or the native MQuicManager check. Any exception
     * leaves the result false.
     */
    private boolean is0rttCompliant() {
        boolean is0rttCompliant = false;
        try {
            long startTime = SystemClock.elapsedRealtime();
            if (NVGlobalConfig.instance().isQuicEnable0RTTCompliantUp()) {
                is0rttCompliant = is0rttCompliantJava();
            } else {
                is0rttCompliant = MQuicManager.is0rttCompliant();
            }
            int cost = (int)(SystemClock.elapsedRealtime() - startTime);
            if(NVGlobalConfig.instance().getConnectStatusReport()){
                // Code = 200 or 400 for the result, plus 100 if this is the first report and 1000
                // if preloading ran. For example, compliant, first and preloaded gives 1300.
                Monitor.getInstance().pv4(0L, "tunnel_0rtt_compliant", 0, 5, (is0rttCompliant ? 200 : 400) +  (isFirstReport ? 100 : 0) + (isQuicPreStartQUICIO ? 1000 : 0), 10, 10, cost, "", "", 100);
            }
            if (NVGlobal.debug()) {
                Logger.d("mquic", "Early data 0rtt is0rttCompliant: " + is0rttCompliant + "  " + cost);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is0rttCompliant;
    }

    @Override
    public QuicConnection onCreateConnection(ConnectionConfig connOption, SocketAddress socketAddress) {
        return new QuicConnection(connOption, socketAddress);
    }

    @Override
    public QuicConnection onSendSelectConnection(TNRequest request) {
        final InnerStatusHelper.InnerStatus status = InnerStatusHelper.status(request.id);
        // Records 1 only when the pool is empty and the request allows 0-RTT.
        if (getINvConnectionManager().getNvConnections().isEmpty() && request.isEnable0Rtt) {
            status.quic0RttEnable(1);
        } else {
            status.quic0RttEnable(0);
        }
        // Runs before selection, so the connection created here can serve this same request.
        init0RttConnIfNeed();
        // Status codes: -1 feature off, -2 pool already has connections, -3 request disallows
        // 0-RTT, 0 candidate. Later, 1 or 2 come from handle0RttConnectionStatus.
        if (NVGlobalConfig.instance().isQuicEnable0RTT()) {
            if(!getINvConnectionManager().getNvConnections().isEmpty()){
                InnerStatusHelper.status(request.id).quic0RttStatus(-2);
            } else if (!request.isEnable0Rtt){
                InnerStatusHelper.status(request.id).quic0RttStatus(-3);
            } else {
                InnerStatusHelper.status(request.id).quic0RttStatus(0);
            }
        } else {
            InnerStatusHelper.status(request.id).quic0RttStatus(-1);
        }
        // Once any pooled connection exists, requests fall through to the normal selection even if
        // the 0-RTT connection is still set.
        if (quicConnection0Rtt != null && getINvConnectionManager().getNvConnections().isEmpty() && request.isEnable0Rtt) {
            if(NVGlobal.debug()) {
                Logger.d("mquic", "Early data 0rtt connection has been choose. url: " + request.url + " id:" + request.id);
            }
            return quicConnection0Rtt;
        }
        if(NVGlobal.debug()) {
            Logger.d("mquic", "Early data 0rtt connection has been not choose. isEnable0Rtt: " + request.isEnable0Rtt + " ConnectionsNum: " + getINvConnectionManager().getNvConnections().size() + " quicConnection0Rtt: " + quicConnection0Rtt + " is0rttCompliant: " + null + " url: " + request.url);
        }
        return super.onSendSelectConnection(request);
    }

    @Override
    public void onConnectSuccess(QuicConnection conn) {
        super.onConnectSuccess(conn);
        // Writes the IP only once per cycle, and only when 0-RTT is enabled.
        if (canCacheIp && NVGlobalConfig.instance().isQuicEnable0RTT()) {
            MQuicAsyncClient.storageWriteString(LAST_BEST_IP, conn.getAddressIp());
            canCacheIp = false;
        }
    }

    @Override
    public void send(TNRequest request) {
        super.send(request);
    }

    @Override
    public void cancel(TNRequest request) {
        super.cancel(request);
    }

    @Override
    public void onSendStart(TNRequest request, QuicConnection conn) {
        super.onSendStart(request, conn);
        String rid = request.id;
        // Requests without an id get no status records.
        if (StringUtils.isEmpty(rid)) {
            return;
        }
        InnerStatusHelper.status(rid).tcpWrite();
        InnerStatusHelper.status(rid).tcpSend();
        InnerStatusHelper.status(rid).ipCon(conn.getAddressIp());
    }

    @Override
    public void setCallback(final TNCallback callback) {
        // Wraps the caller's callback, so response metrics are recorded even when the callback is
        // null.
        super.setCallback(new TNCallback() {
            @Override
            public void onReceived(TNSession session) {
                TNResponse resp = session.resp;
                InnerStatusHelper.InnerStatus status = InnerStatusHelper.status(resp.id);
                // ACK responses record their code and mark the request acked only when the code is
                // positive. Other responses record scores, RTT and timing.
                if (resp.isAck) {
                    status.ackCode(resp.ackCode).ack(resp.ackCode > 0);
                } else {
                    status.ivScore(session.scores);
                    status.tcpRttInfo(session.tcpRtt);
                    status.respDecompressElapse(resp.decompressElapse);
                    status.respDecryptElapse(resp.decryptElapse);
                    status.respReceivedTimestamp(resp.receivedTimestamp);
                }
                if (callback != null) {
                    callback.onReceived(session);
                }
            }

            @Override
            public void onError(TNSession session, SendException error) {
                if (callback != null) {
                    callback.onError(session, error);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSendStart(TNSession session, String desc) {
                if (callback != null) {
                    callback.onSendStart(session, desc);
                }
            }
        });
    }

    @Override
    public void onProcessStart(final TNRequest request, final QuicConnection connection, byte messageType) {
        super.onProcessStart(request, connection, messageType);
        TunnelInnerStatusHelper.onProcessStart(request, connection, messageType);
    }

    @Override
    public void onTunnelStateChanged(boolean tunnelIsReady) {
        super.onTunnelStateChanged(tunnelIsReady);
        if (tunnelIsReady) {
            // Stores the nanoTime at which the tunnel became ready, or -1 while it is not ready.
            InnerStatusHelper.updateLatestQuicConnectTime(System.nanoTime());
        } else {
            InnerStatusHelper.updateLatestQuicConnectTime(-1);
        }
    }

    @Override
    public void onProcessCompleted(final TNRequest request, final QuicConnection connection, final long processTimeout, int processCode, byte messageType) {
        super.onProcessCompleted(request, connection, processTimeout, processCode, messageType);
        TunnelInnerStatusHelper.onProcessCompleted(request, connection, processTimeout, processCode, messageType);
    }

}
