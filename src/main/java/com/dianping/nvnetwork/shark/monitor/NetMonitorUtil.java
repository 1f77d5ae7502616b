/*
 * Builds an integer id for the current network: the connection type times 10000, plus the
 * sub-network type when it is positive. It is 0 when disconnected or when the type is negative,
 * e.g. type 1 with sub-type 13 gives 10013.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.dianping.nvnetwork.util.ConnectStateUtil;

class NetMonitorUtil {
    static int getNetworkId() {
        int networkId = 0;

        ConnectStateUtil.ConnectState connectState = ConnectStateUtil.getConnectState();
        if (connectState.connectionType >= 0 && connectState.isConnected) {
            networkId = connectState.connectionType * 10000;
        } else {
            return networkId;
        }

        if (connectState.subNetworkType > 0) {
            networkId = networkId + connectState.subNetworkType;
        }

        return networkId;
    }
}
