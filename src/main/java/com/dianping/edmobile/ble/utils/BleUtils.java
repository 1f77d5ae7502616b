/*
 * Static helpers around the default Bluetooth adapter: checking support and enabled state, listing
 * bonded devices, starting and cancelling discovery, pairing, and remembering one chosen device.
 * The chosen device's address is persisted through BleSpUtils under a fixed key and mirrored in a
 * static cached BluetoothDevice. setBluetoothDevice writes both, removeDevice blanks both, and
 * getBluetoothDevice rebuilds the cache from the stored address while it is null. Scan and
 * bonded-device helpers return false or an empty list when there is no adapter or it is turned
 * off.
 */
package com.dianping.edmobile.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.edmobile.ble.BleDevice;
import com.meituan.diancan.nbconnect.core.util.BleSpUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BleUtils {

    /**
     * Preference key for the remembered device's address; BluetoothServerUtils uses the same key
     * string.
     */
    private static final String BLUETOOTH_SAVE_KEY = "com.dianping.bluetoothserver.bluetooth_device_key";
    /**
     * Process-wide cache of the remembered device; null until it is set or rebuilt from the stored
     * address.
     */
    private static BluetoothDevice bluetoothDevicel;

    public static String getConnectBluetoothDeviceAddress() {
        return getBluetoothSaveKey();
    }

    /**
     * 获取存储的蓝牙标识
     */
    private static String getBluetoothSaveKey() {
        // A stored value that is absent or empty comes back as "", so callers test with isEmpty
        // rather than null.
        String bluetoothSaveKey = BleSpUtils.getString(BLUETOOTH_SAVE_KEY, "");
        if (!TextUtils.isEmpty(bluetoothSaveKey)) {
            return bluetoothSaveKey;
        }
        return "";
    }

    /**
     * 获取已保存的蓝牙设备
     */
    public static BluetoothDevice getBluetoothDevice() {
        // Preferences are read only while the cache is null, that is after startup or
        // removeDevice. An address written later with saveBluetoothSaveKey alone does not replace
        // a device that is already cached.
        if (bluetoothDevicel == null) {
            String address = getBluetoothSaveKey();
            if (TextUtils.isEmpty(address)) {
                return null;
            }
            try {
                // A malformed address or a null adapter throws here. The exception is printed, the
                // cache stays null and null is returned, so the next call tries the lookup again.
                bluetoothDevicel = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bluetoothDevicel;
    }

    /**
     * 获取蓝牙设备
     */
    public static BluetoothDevice getBluetoothDevice(String address) {
        // Unlike the overload with no argument, this never reads or fills the cache and builds a
        // fresh device object on each call.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        try {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存蓝牙
     */
    public static void setBluetoothDevice(Context context, BluetoothDevice device) {
        // The field is assigned first because saveDevice persists whatever it holds. Passing null
        // clears the cache but leaves the stored address, since saveDevice skips null.
        bluetoothDevicel = device;
        saveDevice(context);
    }

    /**
     * 获取已配对的蓝牙列表
     */
    @SuppressLint("MissingPermission")
    public static ArrayList<BluetoothDevice> getBondedDevices() {
        ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        if (!ifSupportBluetooth()) {
            return bluetoothDevices;
        }
        if (!ifBluetoothEnable()) {
            return bluetoothDevices;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null or empty bonded set returns the empty list created above, so callers never
        // receive null.
        if (bluetoothAdapter.getBondedDevices() == null || bluetoothAdapter.getBondedDevices().size() == 0) {
            return bluetoothDevices;
        }
        bluetoothDevices.addAll(bluetoothAdapter.getBondedDevices());
        return bluetoothDevices;
    }

    /**
     * 扫描未配对的设备
     */
    @SuppressLint("MissingPermission")
    public static boolean startFindDevices() {
        if (!ifSupportBluetooth()) {
            return false;
        }
        if (!ifBluetoothEnable()) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A scan already in progress is left running rather than restarted. The method returns
        // true whenever Bluetooth is usable, whether or not a new scan began.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
        return true;
    }

    /**
     * 停止扫描
     */
    @SuppressLint("MissingPermission")
    public static boolean stopFindDevices() {
        // Returns true only when a running scan was actually cancelled; it returns false when
        // there is no adapter or no scan.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            return true;
        }
        return false;
    }

    /**
     * 是否支持蓝牙
     */
    public static boolean ifSupportBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return false;
        }
        return true;
    }

    /**
     * 是否可用
     */
    @SuppressLint("MissingPermission")
    public static boolean ifBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 获取蓝牙用户可见的名称
     */
    @SuppressLint("MissingPermission")
    public static String getBluetoothDeviceName(BluetoothDevice bluetoothDeivce) {
        if (null == bluetoothDeivce) {
            return "";
        }
        // A device that reports no name is shown by its hardware address instead; a null device
        // gives "".
        String name = bluetoothDeivce.getName();
        if (TextUtils.isEmpty(name)) {
            name = bluetoothDeivce.getAddress();
        }
        return name;
    }

    /**
     * 保存蓝牙
     */
    public static void saveDevice(Context context) {
        if (null != bluetoothDevicel) {
            saveBluetoothSaveKey(bluetoothDevicel.getAddress());
        }
    }

    /**
     * 保存
     */
    public static void saveBluetoothSaveKey(String address) {
        // Writing "" is how removeDevice forgets the device, because getBluetoothSaveKey treats an
        // empty value as no device.
        BleSpUtils.putString(BLUETOOTH_SAVE_KEY, address);
    }

    /**
     * 移除蓝牙
     */
    public static void removeDevice() {
        saveBluetoothSaveKey("");
        bluetoothDevicel = null;
    }

    /**
     * Compares hardware addresses ignoring case and returns the first match in list order. A null
     * device returns null, and so does a list with no match.
     */
    public static BleDevice findDeviceInList(List<BleDevice> list, BleDevice device) {
        if (null == device) {
            return null;
        }
        for (BleDevice listDevice : list) {
            if (listDevice.getBluetoothDevice().getAddress().equalsIgnoreCase(device.getBluetoothDevice().getAddress())) {
                return listDevice;
            }
        }
        return null;
    }

    /**
     * 蓝牙配对
     */
    public static void bondDevice(Context context, BluetoothDevice device) {
        // From API 19 createBond is called directly; below that it is reached by reflection. If
        // the reflective call fails, a toast is shown and the system Bluetooth settings screen is
        // opened so the user can pair by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            device.createBond();
        } else {
            Method creMethod;
            try {
                creMethod = BluetoothDevice.class.getMethod("createBond");
                creMethod.invoke(device);
            } catch (Exception e) {
                Toast.makeText(context, "自动配对失败,请手动配对打印机", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Renders the full stack trace, causes included, into one String.
     */
    public static String stackTracetoString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
