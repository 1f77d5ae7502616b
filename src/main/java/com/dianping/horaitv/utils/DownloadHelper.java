/*
 * Listens for download complete, cancelled and failed broadcasts on behalf of an activity and logs
 * each one. Cancelled and failed downloads also show a long failure toast. registerReceiver must
 * run before unregisterReceiver, and both calls should use the same activity.
 */
package com.dianping.horaitv.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.dianping.horaitv.R;

public class DownloadHelper {

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getLongExtra("extra_download_id", 0L);
            // Action strings are compared literally, so only the three actions added to the filter
            // in registerReceiver reach a branch.
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                MLog.d("ACTION_DOWNLOAD_COMPLETE");
            } else if ("android.intent.action.DOWNLOAD_CANCELLED".equals(action)) {
                Toast.makeText(context, R.string.download_update_failed, Toast.LENGTH_LONG).show();
                MLog.d("ACTION_DOWNLOAD_CANCELLED");
            } else if ("android.intent.action.DOWNLOAD_FAILED".equals(action)) {
                Toast.makeText(context, R.string.download_update_failed, Toast.LENGTH_LONG).show();
                MLog.d("ACTION_DOWNLOAD_FAILED");
            }
        }

    };

    public void registerReceiver(Activity act) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        filter.addAction("android.intent.action.DOWNLOAD_CANCELLED");
        filter.addAction("android.intent.action.DOWNLOAD_FAILED");
        act.registerReceiver(downloadReceiver, filter);
    }

    public void unregisterReceiver(Activity act) {
        // Any exception, such as unregistering a receiver that was never registered, is printed
        // and not rethrown.
        try {
            act.unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




}
