/*
 * Builds a debug snapshot of one shark connection and posts it as an NVDebugEvent when the
 * connection is added, changes or is removed. The snapshot is read through the Callback interface
 * that the owning connection implements.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tunnel.TunnelUtils;

public class SharkConnectionHelper {
    public interface Callback {
        int requestCount();

        int averageRtt();

        int averageAckTime();

        int averageRate();

        double score();

        String getAddressIp();
    }

    private final Callback callback;

    /**
     * Generated once per helper, so every event from one connection carries the same id.
     */
    private final String connId = TunnelUtils.generateHttpRequestId();

    private NVDebugSharkConnInfo connInfo;

    private int allReqCount;


    public SharkConnectionHelper(Callback callback) {
        this.callback = callback;
    }

    public void onSharkConnChanged() {
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE, sharkConnInfo());
    }

    /**
     * The snapshot object is created on first use, with the id and IP set only then. Every call
     * refreshes the metrics and returns the same object, so earlier events see the new values.
     */
    NVDebugSharkConnInfo sharkConnInfo() {
        if (connInfo == null) {
            connInfo = new NVDebugSharkConnInfo();
            connInfo.connId = connId;
            connInfo.ip = callback.getAddressIp();
        }

        connInfo.averageRtt = callback.averageRtt();
        connInfo.averageAckTime = callback.averageAckTime();
        connInfo.requestCount = callback.requestCount();
        connInfo.averageRate = callback.averageRate();
        connInfo.score = callback.score();
        connInfo.allReqCount = allReqCount;

        return connInfo;
    }

    public void onSharkConnAdded() {
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, sharkConnInfo());
    }

    public void onSharkConnRemoved() {
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED, sharkConnInfo());
    }
}
