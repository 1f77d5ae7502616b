/*
 * The same BluetoothAdapter surface as MtBluetoothAdapter, except that the caller key travels with
 * each call instead of being fixed when the object is created. Most methods take the caller string
 * first. Four take none: isOffloadedScanBatchingSupported, isLe2MPhySupported, closeProfileProxy
 * and checkBluetoothAddress.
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
 * Guarded BluetoothAdapter2 as the privacy layer hands it out (DefBluetoothAdapter2 is its default).
 */
public interface MtBluetoothAdapter2 {

    /**
     * Returns the key-bound MtBluetoothLeScanner type, so scan calls on the result take no caller
     * argument.
     */
    MtBluetoothLeScanner getBluetoothLeScanner(String caller);

    BluetoothDevice getRemoteDevice(String caller, String address);

    BluetoothDevice getRemoteDevice(String caller, byte[] address);

    BluetoothLeAdvertiser getBluetoothLeAdvertiser(String caller);

    boolean isEnabled(String caller);

    int getState(String caller);

    boolean enable(String caller);

    boolean disable(String caller);

    String getAddress(String caller);

    boolean startDiscovery(String caller);

    boolean cancelDiscovery(String caller);

    boolean isDiscovering(String caller);

    boolean isOffloadedScanBatchingSupported();

    boolean isLe2MPhySupported();

    Set<BluetoothDevice> getBondedDevices(String caller);

    int getProfileConnectionState(String caller, int profile);

    /**
     * As on the platform, this returns a server socket whose accept blocks, and throws IOException
     * when the channel cannot be opened.
     */
    BluetoothServerSocket listenUsingRfcommWithServiceRecord(String caller, String name, UUID uuid) throws IOException;

    BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String caller, String name, UUID uuid) throws IOException;

    boolean getProfileProxy(String caller, Context context, BluetoothProfile.ServiceListener listener, int profile);

    /**
     * Takes no caller, so closing a proxy is not tied to the key that opened it.
     */
    void closeProfileProxy(int profile, BluetoothProfile proxy);

    boolean checkBluetoothAddress(String address);

    boolean startLeScan(String caller, BluetoothAdapter.LeScanCallback callback);

    boolean startLeScan(String caller, UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback);

    /**
     * Pass the same caller and callback that were used in startLeScan.
     */
    void stopLeScan(String caller, BluetoothAdapter.LeScanCallback callback);

    String getName(String caller);
}
