/*
 * Implements MtBluetoothAdapter over the device's default BluetoothAdapter, which is captured when
 * the instance is created. getDefaultAdapter returns null on hardware without Bluetooth. For that
 * reason most methods test for null first and fall back to a neutral value: false for actions and
 * boolean queries, null for objects, STATE_OFF for getState and STATE_DISCONNECTED for profile
 * state. The bid is kept only so it can be passed to the DefBluetoothLeScanner that
 * getBluetoothLeScanner creates.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class DefBluetoothAdapter implements MtBluetoothAdapter {

    private final String bid;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public DefBluetoothAdapter(String bid) {
        this.bid = bid;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public MtBluetoothLeScanner getBluetoothLeScanner() {
        // Each call creates a fresh scanner carrying bid, and no adapter null check is made here.
        return new DefBluetoothLeScanner(bid);
    }

    @Nullable
    @Override
    public BluetoothDevice getRemoteDevice(String address) {
        if (adapter == null) {
            return null;
        }
        // The null fallback covers only a missing adapter. An invalid address still makes the
        // platform throw IllegalArgumentException. For example, "00:11:22:AA:BB:CC" is accepted
        // while the lowercase "00:11:22:aa:bb:cc" is rejected.
        return adapter.getRemoteDevice(address);
    }

    @Nullable
    @Override
    public BluetoothDevice getRemoteDevice(byte[] address) {
        if (adapter == null) {
            return null;
        }
        // The byte form must hold exactly six bytes, otherwise the platform throws
        // IllegalArgumentException.
        return adapter.getRemoteDevice(address);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public BluetoothLeAdvertiser getBluetoothLeAdvertiser() {
        if (adapter == null) {
            return null;
        }
        // Even with an adapter present, this can return null when Bluetooth is off or advertising
        // is not supported.
        return adapter.getBluetoothLeAdvertiser();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isEnabled() {
        // The && short-circuit skips isEnabled when adapter is null, so a device without Bluetooth
        // simply reports false.
        return adapter != null && adapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getState() {
        // Reporting STATE_OFF lets callers treat missing hardware the same way as a radio that is
        // switched off.
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean enable() {
        // A true result means turning the radio on has begun, not that it is finished. Callers
        // should watch getState, or the state broadcasts, for the outcome.
        return adapter != null && adapter.enable();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean disable() {
        return adapter != null && adapter.disable();
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getAddress() {
        return adapter == null ? null : adapter.getAddress();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startDiscovery() {
        // A true result only means discovery started. Found devices arrive through broadcasts, not
        // through this return value.
        return adapter != null && adapter.startDiscovery();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean cancelDiscovery() {
        return adapter != null && adapter.cancelDiscovery();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean isOffloadedScanBatchingSupported() {
        return adapter != null && adapter.isOffloadedScanBatchingSupported();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean isLe2MPhySupported() {
        return adapter != null && adapter.isLe2MPhySupported();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        // With no adapter this returns null rather than an empty set, so callers must handle both
        // cases.
        return adapter == null ? null : adapter.getBondedDevices();
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getProfileConnectionState(int profile) {
        return adapter == null ? BluetoothProfile.STATE_DISCONNECTED : adapter.getProfileConnectionState(profile);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        // A missing adapter gives null instead of an exception. An IOException from the platform
        // call below still propagates to the caller.
        if (adapter == null) {
            return null;
        }
        return adapter.listenUsingRfcommWithServiceRecord(name, uuid);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        if (adapter == null) {
            return null;
        }
        return adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
    }

    @Override
    public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        // A true result only means the proxy connection was started. The proxy object itself
        // arrives later through the listener.
        return adapter != null && adapter.getProfileProxy(context, listener, profile);
    }

    @Override
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        if (adapter != null) {
            adapter.closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public boolean checkBluetoothAddress(String address) {
        // This is a static check, so it works without an adapter, even on devices without
        // Bluetooth. It requires uppercase hex pairs separated by colons.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    @Override
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        // The same callback object must later be passed to stopLeScan to end this scan.
        return adapter != null && adapter.startLeScan(callback);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    @Override
    public boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        return adapter != null && adapter.startLeScan(serviceUuids, callback);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    @Override
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (adapter != null) {
            // With no adapter this does nothing, which matches startLeScan having returned false.
            adapter.stopLeScan(callback);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getName() {
        // This returns null when there is no adapter, the same as getAddress.
        return adapter == null ? null : adapter.getName();
    }
}
