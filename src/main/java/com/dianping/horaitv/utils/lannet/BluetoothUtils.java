/*
 * Reads and renames the device's default Bluetooth adapter. Each method falls back to false or
 * null when the device has no adapter, so callers need no null check on the adapter itself.
 */
package com.dianping.horaitv.utils.lannet;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

public class BluetoothUtils {

    public static boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static String getLocalBluetoothName() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return null;
        }
        String name =  mBluetoothAdapter.getName();
        if (name == null) {
            // When the adapter reports no name, its hardware address is returned in its place.
            name = mBluetoothAdapter.getAddress();
        }
        return name;
    }

    public static boolean setBluetoothName(String name) {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(null != mBluetoothAdapter) {
                // The device model is appended after an underscore, so "tv1" becomes "tv1_"
                // followed by Build.MODEL. Any exception is printed and reported as false.
                return mBluetoothAdapter.setName(name + "_" + Build.MODEL);
            }
        }catch (Exception p) {
            p.printStackTrace();
        }
        return false;
    }

}
