/*
 * Wraps the default Bluetooth adapter to check and turn on the radio, read the local name and
 * hardware address, and rename the device. Each method fetches the adapter afresh. A null adapter
 * comes back as false, an empty string or no action, so callers get a value instead of an
 * exception.
 */
package com.dianping.horai.locallan;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

public class BluetoothUtils {
    /**
     * 判断蓝牙是否打开
     */
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        return false;
    }

    public static String getLocalBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String name = bluetoothAdapter == null ? "" : bluetoothAdapter.getName();
        // Falls back to the hardware address when the adapter reports no name; with no adapter,
        // the empty string from the line above is returned.
        return name == null ? bluetoothAdapter.getAddress() : name;
    }

    public static String getLocalBluetoothMac() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter == null ? "" : bluetoothAdapter.getAddress();
    }

    /**
     * 设置设备蓝牙名称，格式为 名称_设备型号
     * @return 是否设置成功
     */
    public static boolean setBluetoothName(String bluetoothName) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Appends the device model after an underscore, so "Counter" on a model "X1"
                // becomes "Counter_X1".
                String setName = bluetoothName + "_" + Build.MODEL;
                // Returns the adapter's own success flag; any exception is printed and reported as
                // false below.
                return adapter.setName(setName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * 打开蓝牙
     */
    public static void setBluetoothEnable() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // enable() only starts switching the radio on, so it may still be off when this
                // returns; exceptions are swallowed.
                bluetoothAdapter.enable();
            }
        } catch (Exception ex) {
        }
    }
}
