package com.dianping.monitor;

import android.content.Context;

import com.dianping.nvtunnelkit.utils.NetworkUtils;

/**
 * The network type as the monitor reports it, read through the tunnel kit's NetworkUtils: 0 none
 * or unknown, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G.
 */
public class NetworkInfoHelper {
    private final Context context;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    public int getNetworkType() {
        if (context == null) {
            return NetworkUtils.NETWORK_TYPE_UNKNOWN;
        }
        NetworkUtils.init(context);
        return NetworkUtils.getNetworkType();
    }
}
