/*
 * Contract that follows android.bluetooth.BluetoothAdapter, so wrapped code keeps its calls
 * unchanged. The one return type that differs is getBluetoothLeScanner, which hands back
 * MtBluetoothLeScanner rather than the platform scanner, so LE scans also go through this
 * interface layer.
 */
package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * Guarded BluetoothAdapter as the privacy layer hands it out (DefBluetoothAdapter is its default).
 */
public interface MtBluetoothAdapter {

    MtBluetoothLeScanner getBluetoothLeScanner();

    /**
     * Takes a colon-separated MAC string; checkBluetoothAddress can validate it first, since the
     * platform throws IllegalArgumentException on a malformed address.
     */
    BluetoothDevice getRemoteDevice(String address);

    /**
     * The byte form expects exactly 6 address bytes.
     */
    BluetoothDevice getRemoteDevice(byte[] address);

    BluetoothLeAdvertiser getBluetoothLeAdvertiser();

    boolean isEnabled();

    int getState();

    boolean enable();

    boolean disable();

    String getAddress();

    boolean startDiscovery();

    boolean cancelDiscovery();

    boolean isDiscovering();

    boolean isOffloadedScanBatchingSupported();

    boolean isLe2MPhySupported();

    Set<BluetoothDevice> getBondedDevices();

    int getProfileConnectionState(int profile);

    BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException;

    BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) throws IOException;

    /**
     * The proxy arrives asynchronously through the ServiceListener; release it with
     * closeProfileProxy using the same profile constant.
     */
    boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile);

    void closeProfileProxy(int profile, BluetoothProfile proxy);

    boolean checkBluetoothAddress(String address);

    /**
     * Legacy LE scan; stopLeScan must receive the same callback object to end it.
     */
    boolean startLeScan(BluetoothAdapter.LeScanCallback callback);

    boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback);

    void stopLeScan(BluetoothAdapter.LeScanCallback callback);

    String getName();
}
