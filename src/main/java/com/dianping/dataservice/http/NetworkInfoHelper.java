/*
 * Classifies the active network from ConnectivityManager's active NetworkInfo. A type other than
 * wifi, ethernet or mobile reads as "unknown", and so does any exception raised while asking.
 */
package com.dianping.dataservice.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the current network for the "network-type" request header: "wifi", "mobile", "ethernet"
 * or "none".
 */
public class NetworkInfoHelper {
    private final Context context;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    public String getDetailNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is treated like having no active network, which gives
            // "none".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected also counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return "unknown";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }
}
