/*
 * A tunnel connection that records the write status of each request and publishes debug snapshots
 * of itself. write marks tcpWrite before delegating, then tcpSend and the peer ip after, for
 * packages that carry a request id, and it counts every write. Weight queries, pings, connects and
 * closes each post a debug event built by sharkConnInfo.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tunnel.TunnelUtils;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.tn.TNTunnelConnection;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.io.IOException;
import java.net.SocketAddress;

public class SharkConnection extends TNTunnelConnection {

    /**
     * Generated once per connection; it identifies this connection across all of its debug events.
     */
    private String connId;
    private NVDebugSharkConnInfo connInfo;
    /**
     * Counts every successful write, including packages with no request id; it is reported as
     * allReqCount in the debug info.
     */
    private int allReqCount;

    public SharkConnection(ConnectionConfig config, SocketAddress address) {
        super(config, address);
        connId = TunnelUtils.generateHttpRequestId();
    }

    @Override
    public void write(SPackage buff) throws IOException {

        String reqId = "";
        if (buff instanceof SharkPackage) {
            reqId = ((SharkPackage) buff).getReqId();
        }

        // Only a SharkPackage with a non-empty id gets status updates. If super.write throws,
        // tcpSend is not recorded and the count is not incremented.
        if (StringUtils.isNotEmpty(reqId)) {
            InnerStatusHelper.status(reqId).tcpWrite();
        }

        super.write(buff);

        if (StringUtils.isNotEmpty(reqId)) {
            InnerStatusHelper.status(reqId).tcpSend();
            InnerStatusHelper.status(reqId).ipCon(getAddressIp());
        }

        allReqCount++;
    }

    @Override
    public double connectionWeight() {
        // The weight is returned unchanged; every weight query also posts a debug snapshot as a
        // side effect.
        double weight = super.connectionWeight();

        // shark Debug
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE, sharkConnInfo());

        return weight;
    }

    @Override
    public void processPing() {
        super.processPing();

        // shark Debug
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE, sharkConnInfo());
    }

    @Override
    protected void sendConnectSuccess() {
        super.sendConnectSuccess();

        // shark Debug
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, sharkConnInfo());
    }

    @Override
    protected void sendConnectClosed() {
        super.sendConnectClosed();

        // shark Debug
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED, sharkConnInfo());
    }

    /**
     * Creates the debug info for this connection on first use and refreshes its statistics.
     */
    NVDebugSharkConnInfo sharkConnInfo() {
        // connId and ip are fixed on the first call, and later calls only refresh the statistics
        // on the same object.
        if (connInfo == null) {
            connInfo = new NVDebugSharkConnInfo();
            connInfo.connId = connId;
            connInfo.ip = getAddressIp();
        }

        connInfo.averageRtt = averageRtt();
        connInfo.averageAckTime = averageAckTime();
        connInfo.requestCount = requestCount();
        connInfo.averageRate = averageRate();
        connInfo.score = score();
        connInfo.allReqCount = allReqCount;

        return connInfo;
    }
}
