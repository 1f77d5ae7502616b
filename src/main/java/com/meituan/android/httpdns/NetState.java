package com.meituan.android.httpdns;

import android.content.Context;

import com.dianping.nvtunnelkit.utils.NetworkUtils;

/**
 * The kind of network the device is on, read through the tunnel kit's NetworkUtils;
 * HttpNameServiceBase waits longer on the slow ones.
 */
public enum NetState {
    NET_WIFI, NET_4G, NET_3G, NET_2G, NET_UNKNOWN;

    static NetState of(Context context) {
        if (context == null) {
            return NET_UNKNOWN;
        }
        NetworkUtils.init(context);
        switch (NetworkUtils.getNetworkType()) {
            case NetworkUtils.NETWORK_TYPE_WIFI:
                return NET_WIFI;
            case NetworkUtils.NETWORK_TYPE_2G:
                return NET_2G;
            case NetworkUtils.NETWORK_TYPE_3G:
                return NET_3G;
            case NetworkUtils.NETWORK_TYPE_4G:
            case NetworkUtils.NETWORK_TYPE_5G:
                return NET_4G;
            default:
                return NET_UNKNOWN;
        }
    }
}
