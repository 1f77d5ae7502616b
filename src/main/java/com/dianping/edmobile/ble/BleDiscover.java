/*
 * Turns system Bluetooth broadcasts into integer status callbacks on one OnBleDiscoverListener. An
 * init overload stores the context, listener and auto-scan flag, registers the receiver and
 * reports the adapter's current on/off state at once. When a device is found, it passes through a
 * filter before being wrapped as a BleDevice. A flag set since the last startDiscoveryDevices
 * decides whether the end of a scan reports 1 or 2. When the adapter turns on, a scan can start
 * automatically, and bond changes are handled only for the device BleUtils returns.
 * stopAndUnregister uses the stored context, so it only works after init.
 */
package com.dianping.edmobile.ble;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.dianping.edmobile.ble.utils.BleUtils;
import com.meituan.diancan.nbconnect.core.NBLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 蓝牙设备发现类
 */
class BleDiscover {
    /**
     * Kept so stopAndUnregister can unregister from the same Application the receiver was
     * registered on. It stays null until an init overload runs.
     */
    private Application context;
    /**
     * Cleared by startDiscoveryDevices and set when a found device passes the filter. It is read
     * when discovery finishes.
     */
    private boolean hasNewFoundedDevice = false;
    /**
     * A null value here is replaced by a default name filter on the first ACTION_FOUND.
     */
    private OnDisCoverFilter onDisCoverFilter;

    private static BleDiscover instance;

    /**
     * Creates the single instance on first use under a class lock. Every caller then shares its
     * listener, filter and flags.
     */
    static BleDiscover getInstance() {
        synchronized (BleDevice.class) {
            if (instance == null) {
                synchronized (BleDevice.class) {
                    instance = new BleDiscover();
                }
            }
        }
        return instance;
    }

    /**
     * This overload leaves onDisCoverFilter untouched, so a filter set earlier still applies.
     */
    void init(Application context, boolean isAutoDiscoveryDevices, OnBleDiscoverListener onBleDiscoverListener) {
        this.context = context;

        this.onBleDiscoverListener = onBleDiscoverListener;

        this.isAutoDiscoveryDevices = isAutoDiscoveryDevices;

        // The fields are assigned first because init(context) immediately reports the on/off
        // state, which reads the listener and the auto-scan flag.
        init(context);
    }

    void init(Application context, boolean isAutoDiscoveryDevices, OnBleDiscoverListener onBleDiscoverListener, OnDisCoverFilter onDisCoverFilter) {
        this.context = context;

        this.onBleDiscoverListener = onBleDiscoverListener;

        this.isAutoDiscoveryDevices = isAutoDiscoveryDevices;

        this.onDisCoverFilter = onDisCoverFilter;

        init(context);
    }

    /**
     * The receiver is registered again on every init call, with a filter holding six actions.
     */
    private void init(Context context) {
        registerBroadcast(context, bluetoothReceiver,
                BluetoothDevice.ACTION_FOUND,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                BluetoothDevice.ACTION_ACL_CONNECTED,
                BluetoothDevice.ACTION_ACL_DISCONNECTED);


        // For example, if Bluetooth is on and auto-scan is true, the listener gets on/off status
        // 1, then a scan starts and discover status 0 follows. If Bluetooth is off or unsupported,
        // the listener gets 0 and no scan starts.
        if (BleUtils.ifSupportBluetooth() && BleUtils.ifBluetoothEnable()) {
            onBlueToothStatusChanged(1);
        } else {
            onBlueToothStatusChanged(0);
        }
    }

    /**
     * Puts all the actions into one IntentFilter, so a single receiver handles each of them.
     */
    public static void registerBroadcast(Context ctx, BroadcastReceiver broadcast, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        ctx.registerReceiver(broadcast, filter);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, so the equals checks below never see null.
            if (null == intent || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {

                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // The default filter is created once and kept. It rejects devices whose name is
                // null or empty.
                if (onDisCoverFilter == null) {
                    onDisCoverFilter = new OnDisCoverFilter() {
                        @Override
                        public boolean filter(BluetoothDevice device) {
                            if (TextUtils.isEmpty(device.getName())) { // 过滤名字为空的设备
                                return false;
                            }
                            return true;
                        }
                    };
                }
                if (onDisCoverFilter.filter(device)) {
                    // The wrapper takes its name and MAC from the system device, and the listener
                    // receives this wrapper rather than the raw device.
                    BleDevice dianCanDevice = new BleDevice(device);

                    hasNewFoundedDevice = true;
                    if (onBleDiscoverListener != null) {
                        onBleDiscoverListener.onFoundNewDevice(dianCanDevice);
                    }
                }

            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // A finish that arrives while a later scan is still running belongs to the earlier one.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && adapter.isDiscovering()) {
                    return;
                }
                // For example, if two devices passed the filter since the scan started, the
                // listener gets 2. If none passed, it gets 1.
                onDiscoverStatusChanger(hasNewFoundedDevice ? 2 : 1);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // A missing state extra gives ERROR, which falls into the default case and reports
                // nothing.
                bluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));

            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond events are compared, ignoring case, against the address of the device
                // BleUtils returns. Events for other devices are dropped.
                BluetoothDevice bluetoothDevice = BleUtils.getBluetoothDevice();

                if (dev != null && bluetoothDevice != null
                        && dev.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {

                    // BONDING and BONDED are both reported as 1, so listeners cannot tell them
                    // apart.
                    switch (dev.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            onBondStatusChanged(1);
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            onBondStatusChanged(1);
                            break;
                        case BluetoothDevice.BOND_NONE:
                            try {
                                // On BOND_NONE, bonding is requested again by calling createBond
                                // through reflection. A successful call reports nothing; only a
                                // thrown exception reports 0.
                                Method createBond = BluetoothDevice.class.getMethod("createBond");
                                createBond.invoke(dev);
                            } catch (Exception e) {
                                e.printStackTrace();
                                NBLog.getInstance().d("配对失败");
                                onBondStatusChanged(0);
                            }
                            break;
                    }
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            }
        }
    };

    // 蓝牙打开时是否自动搜索设备
    private boolean isAutoDiscoveryDevices;

    // 设备搜索监听器
    private OnBleDiscoverListener onBleDiscoverListener;

    /**
     * 蓝牙开关状态变化，打开时按需自动搜索设备
     * <p>
     * 0-已关闭
     * <p>
     * 1-已打开
     */
    private void onBlueToothStatusChanged(int status) {
        // The listener hears about the change before any automatic scan starts.
        if (onBleDiscoverListener != null) {
            onBleDiscoverListener.onBleOnOffChanged(status);
        }
        // Only status 1 with the auto-scan flag set starts a scan.
        if (status == 1) { // 已打开
            if (isAutoDiscoveryDevices) { // 自动搜索设备
                startDiscoveryDevices();
            }
        }
    }

    /**
     * 搜索状态监听
     * <p>
     * 0-搜索中
     * <p>
     * 1-搜索完成，未发现新设备
     * <p>
     * 2-搜索完成，发现新设备
     */
    private void onDiscoverStatusChanger(int status) {
        // Statuses 0, 1 and 2 are passed through unchanged. A null listener, as after
        // stopAndUnregister, drops them.
        if (onBleDiscoverListener != null) {
            onBleDiscoverListener.onDiscoverStatusChanged(status);
        }
    }

    /**
     * 配对状态监听
     * <p>
     * 0-配对失败
     * <p>
     * 1-配对中或已配对
     */
    private void onBondStatusChanged(int status) {
        // Reports 0 only when the reflective createBond call fails, and 1 while bonding or once
        // bonded.
        if (onBleDiscoverListener != null) {
            onBleDiscoverListener.onBondStatusChanged(status);
        }
    }


    /**
     * Passing null brings back the default name filter on the next found device.
     */
    public void setOnDisCoverFilter(OnDisCoverFilter onDisCoverFilter) {
        this.onDisCoverFilter = onDisCoverFilter;
    }

    /**
     * Only STATE_ON reports 1. TURNING_OFF reports 0 and then falls into default, so one
     * switch-off can report 0 twice, once for TURNING_OFF and once for STATE_OFF.
     */
    protected void bluetoothStateChanged(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                onBlueToothStatusChanged(1);
                break;
            case BluetoothAdapter.STATE_OFF:
                onBlueToothStatusChanged(0);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                onBlueToothStatusChanged(0);

            default:
                break;
        }
    }

    /**
     * The steps run in order: reset the flag, stop any running scan, start a new one, then report
     * 0. A finish broadcast from the stopped scan is skipped by the isDiscovering check in the
     * receiver.
     */
    void startDiscoveryDevices() {
        hasNewFoundedDevice = false;
        BleUtils.stopFindDevices();
        BleUtils.startFindDevices();
        onDiscoverStatusChanger(0);
    }


    void openBluetoothSetting(Activity activity) {
        try {
            // 0x321 is the request code that the activity's onActivityResult will receive.
            // Failures to start the activity are only printed.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0x321);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止搜索蓝牙设备，并且注销蓝牙监听
     */
    void stopAndUnregister() {
        try {
            BleUtils.stopFindDevices();
            // Clearing the listener afterwards stops later callbacks, such as from a direct
            // startDiscoveryDevices call, until init runs again. An exception here is printed and
            // the listener is left in place.
            context.unregisterReceiver(bluetoothReceiver);
            onBleDiscoverListener = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches by the wrapped device's address, ignoring case, and returns the list's own element
     * rather than the argument. A null device gives null. Both the argument and each element need
     * a wrapped BluetoothDevice.
     */
    BleDevice findDeviceInList(List<BleDevice> devices, BleDevice device) {
        if (device == null) {
            return null;
        }
        for (BleDevice bleDevice : devices) {
            if (bleDevice.getBluetoothDevice().getAddress().equalsIgnoreCase(device.getBluetoothDevice().getAddress())) {
                return bleDevice;
            }
        }
        return null;
    }

}
