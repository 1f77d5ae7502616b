/*
 * Builds one IntentFilter holding every given action and registers the receiver with it; with no
 * actions, the filter matches nothing. The caller must later unregister the same receiver.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class BluetoothServerBroadcastUtils {

    /**
     * Registers the receiver for all the given actions at once.
     */
    public static void registerBroadcast(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }
}
