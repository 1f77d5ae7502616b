/*
 * Legacy LE scan callback that forwards every reported device to a Handler as an MSG_SCAN_DEVICE
 * message, so the work is done on the handler's thread. notifyScanStopped clears device messages
 * still in the queue.
 */
package com.android.scancenter.scan.api.api18;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.util.BleScanMsg;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BleScanLegacyCallback implements BluetoothAdapter.LeScanCallback {

    private final Handler threadHandler;

    public BleScanLegacyCallback(Handler threadHandler) {
        this.threadHandler = threadHandler;
    }

    @Override
    public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
        // Reports without a device are dropped before a message is built.
        if(btDevice == null){
            return;
        }

        Message msg = threadHandler.obtainMessage();
        msg.what = BleScanMsg.MSG_SCAN_DEVICE;
        // The elapsedRealtimeNanos timestamp is taken here when the callback arrives, not when the
        // message is handled. arg1 stays 0, which is harmless because ScannerFromApi18 ignores the
        // map key.
        msg.obj = new BleDevice(btDevice, rssi, scanRecord, SystemClock.elapsedRealtimeNanos());
        threadHandler.sendMessage(msg);
    }

    final void notifyScanStopped(){
        // Device messages still queued after a stop would otherwise still reach dispatchers.
        threadHandler.removeMessages(BleScanMsg.MSG_SCAN_DEVICE);
    }

}
