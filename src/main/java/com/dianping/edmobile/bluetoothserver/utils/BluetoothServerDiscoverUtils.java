/*
 * Watches the adapter through a broadcast receiver and EventBus and reports to one
 * OnBluetoothDiscoverListener. It reports adapter state as 1 (on) or 0 (off), scan state as 0
 * (running), 2 (finished with finds) or 1 (finished without), each found device, and connection
 * state as 0, 1 or 2. Construction registers the receiver, reports the current adapter state at
 * once, and subscribes to OnStateChangeEvent. With auto discovery on, each report of an enabled
 * adapter starts a fresh scan. onDestroy cancels scanning, then unregisters the receiver and the
 * subscription.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.edmobile.bluetoothserver.listener.OnBluetoothDiscoverListener;
import com.dianping.edmobile.bluetoothserver.model.OnStateChangeEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothServerDiscoverUtils {

    private Context context;
    private OnBluetoothDiscoverListener onPrinterDisvocerListener;

    /**
     * Reset by each startDiscoveryDevices and set by the first non-null ACTION_FOUND after it; it
     * decides whether the finish status is 2 or 1.
     */
    private boolean hasNewFoundedDevice = false;

    /**
     * When true, every enabled report, at construction or on STATE_ON, calls
     * startDiscoveryDevices.
     */
    private boolean isAutoDiscoveryDevices;

    public BluetoothServerDiscoverUtils(Context context, boolean isAutoDiscoveryDevices, OnBluetoothDiscoverListener onPrinterDisvocerListener) {
        this.context = context;
        this.onPrinterDisvocerListener = onPrinterDisvocerListener;
        this.isAutoDiscoveryDevices = isAutoDiscoveryDevices;
        PrinterLog.d();
        init(context);
    }

    private void init(Context context) {
        BluetoothServerBroadcastUtils.registerBroadcast(context, bluetoothReceiver, BluetoothDevice.ACTION_FOUND,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothAdapter.ACTION_STATE_CHANGED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // 1: enabled, 0: disabled
        if (BluetoothServerUtils.ifSupportBluetooth() && BluetoothServerUtils.ifBluetoothEnable()) {
            // Gives the listener a known starting state. With auto discovery on and the adapter
            // enabled, this call already starts a scan during construction.
            onBlueToothStatusChanged(1);
        } else {
            onBlueToothStatusChanged(0);
        }

        // Subscribes onMessageEvent on the main thread. The matching unregister in onDestroy is
        // needed because EventBus keeps a reference to each registered subscriber.
        EventBus.getDefault().register(this);
    }

    private void onBlueToothStatusChanged(int status) {
        PrinterLog.d("onBlueToothStatusChanged " + status);
        if (onPrinterDisvocerListener != null) {
            onPrinterDisvocerListener.onBlueToothStatusChanged(status);
        }

        // Only the enabled state can start a scan; the disabled state only notifies the listener.
        if (status == 1 && isAutoDiscoveryDevices) {
            PrinterLog.d();
            startDiscoveryDevices();
        }
    }

    private void onDiscoverStatusChanger(int status) {
        if (onPrinterDisvocerListener != null) {
            onPrinterDisvocerListener.onDiscoverStatusChanger(status);
        }
    }

    private void onConnectStatusChanged(int status) {
        if (onPrinterDisvocerListener != null) {
            onPrinterDisvocerListener.onConnectStatusChanged(status);
        }
    }

    protected void bluetoothStateChanged(int state){
        // STATE_TURNING_OFF reports 0 early, and STATE_OFF then reports 0 again, so listeners may
        // see 0 twice. STATE_TURNING_ON and the ERROR default used for an absent extra report
        // nothing.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                onBlueToothStatusChanged(0);
                break;
            case BluetoothAdapter.STATE_ON:
                onBlueToothStatusChanged(1);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                onBlueToothStatusChanged(0);
        }
    }

    /**
     * Cancelling first means each call begins a new scan, and the reset flag counts only devices
     * found by that scan. Status 0 is sent whatever startFindDevices returns.
     */
    public void startDiscoveryDevices() {
        PrinterLog.d();
        hasNewFoundedDevice = false;
        BluetoothServerUtils.stopFindDevices();
        BluetoothServerUtils.startFindDevices();
        // 0: discovering
        onDiscoverStatusChanger(0);
    }

    public void openBluetoothSetting(Activity activity) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 801 is the request code the activity's onActivityResult receives for the enable prompt.
        activity.startActivityForResult(intent, 801);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice blueToothDeivce = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothServerDevice printerDevice = new BluetoothServerDevice(blueToothDeivce);
                // Only a non-null device extra marks a find and is passed on, wrapped in
                // BluetoothServerDevice.
                if (blueToothDeivce != null) {
                    hasNewFoundedDevice = true;
                    PrinterLog.d("ACTION_FOUND");
                    if(onPrinterDisvocerListener != null) {
                        onPrinterDisvocerListener.newFoundedDevice(printerDevice);
                    }
                }
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                PrinterLog.d("ACTION_DISCOVERY_FINISHED");
                // A finish that arrives while a later scan is still running belongs to the earlier one.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Example: the cancel in startDiscoveryDevices broadcasts a finish while the new
                // scan is already running. That finish is dropped here, so no early 1 is reported
                // for the new scan.
                if (adapter != null && adapter.isDiscovering()) {
                    return;
                }
                // 2: finished with results, 1: finished without results
                int status = hasNewFoundedDevice ? 2 : 1;
                onDiscoverStatusChanger(status);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // An absent extra gives BluetoothAdapter.ERROR, which matches no case in
                // bluetoothStateChanged.
                int blueToothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                bluetoothStateChanged(blueToothStatus);
            }
        }
    };

    /**
     * 注销蓝牙
     */
    public void onDestroy() {
        // Scanning is cancelled before the receiver is removed. Call this once per instance:
        // unregisterReceiver throws for a receiver that is no longer registered.
        BluetoothServerUtils.stopFindDevices();
        context.unregisterReceiver(bluetoothReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnStateChangeEvent event) {
        // connect status passed on: 0 not connected, 1 connected, 2 connecting
        switch (event.getState()) {
            // Idle and listening both count as not connected; states not listed are ignored.
            case BluetoothChatService.STATE_NONE:
            case BluetoothChatService.STATE_LISTEN:
                if (onPrinterDisvocerListener != null) {
                    onPrinterDisvocerListener.onConnectStatusChanged(0);
                }
                break;
            case BluetoothChatService.STATE_CONNECTED:
                if (onPrinterDisvocerListener != null) {
                    onPrinterDisvocerListener.onConnectStatusChanged(1);
                }
                break;
            case BluetoothChatService.STATE_CONNECTING:
                if (onPrinterDisvocerListener != null) {
                    onPrinterDisvocerListener.onConnectStatusChanged(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares hardware addresses ignoring case and returns the first matching entry. A null
     * device gives null, and so does a list with no match.
     */
    public static BluetoothServerDevice findDeviceInList(List<BluetoothServerDevice> list, BluetoothServerDevice device) {
        if (null == device) {
            return null;
        }
        for (BluetoothServerDevice listDevice : list) {
            if (listDevice.getBluetoothDeivce().getAddress().equalsIgnoreCase(device.getBluetoothDeivce().getAddress())) {
                return listDevice;
            }
        }
        return null;
    }

}
