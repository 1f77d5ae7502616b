/*
 * Static helpers for the TN tunnel: ack hold time by network type, plus passthroughs to Utils for
 * timestamps and IP hashing.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.utils.NetworkUtils;
import com.dianping.nvtunnelkit.utils.Utils;

public class TNUtils {

    private TNUtils() {

    }

    /**
     * 计算 连接的Ack确认时间
     */
    public static long getConnectionAckTimeHold(TNTunnelConnection connection) {
        // Network type 2 uses the 2G hold, 3 uses the 3G hold, and any other value uses the
        // default hold.
        ConnectionConfig config = connection.getConnectionConfig();
        final int nType = NetworkUtils.getNetworkType();
        if (nType == 2) {
            return config.getTimeoutHttpHold2G();
        } else if (nType == 3) {
            return config.getTimeoutHttpHold3G();
        }

        return config.getTimeoutHttpHoldOther();
    }

    public static long timestamp() {
        return Utils.timestamp();
    }

    public static int ipHash(String ip) {
        return Utils.ipHash(ip);
    }
}
