/*
 * Snapshots the active network into a fresh ConnectState on each call, taking the Context from
 * NVGlobal; any failure leaves the disconnected defaults of false, -1 and 0.
 */
package com.dianping.nvnetwork.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dianping.nvnetwork.NVGlobal;

/**
 * Reads the active network from ConnectivityManager.
 */
public class ConnectStateUtil {

    public static class ConnectState {
        public boolean isConnected;
        /** ConnectivityManager.TYPE_*, -1 when there is no active network */
        public int connectionType = -1;
        /** NetworkInfo.getSubtype(), e.g. TelephonyManager.NETWORK_TYPE_* */
        public int subNetworkType;
    }

    public static ConnectState getConnectState() {
        ConnectState state = new ConnectState();
        Context context = NVGlobal.context();
        // Before NVGlobal.init there is no context, so the state stays disconnected with type -1.
        if (context == null) {
            return state;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network leaves the defaults as well; otherwise its fields are copied one
            // by one.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null) {
                state.isConnected = info.isConnected();
                state.connectionType = info.getType();
                state.subNetworkType = info.getSubtype();
            }
        } catch (Exception e) {
            // no permission: stays disconnected
        }
        return state;
    }
}
