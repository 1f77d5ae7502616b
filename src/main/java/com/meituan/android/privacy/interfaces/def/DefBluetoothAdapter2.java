/*
 * Forwards each MtBluetoothAdapter2 call to the platform default BluetoothAdapter, which is
 * fetched once in the constructor. When there is no adapter, each method returns a neutral result
 * instead of throwing a NullPointerException. Boolean queries and actions give false, object
 * lookups give null, getState gives STATE_OFF, and void calls do nothing. LE scanning is the one
 * path that does not use the adapter field: it returns a separate DefBluetoothLeScanner.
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

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter2;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * 默认蓝牙权限管理类
 */
public class DefBluetoothAdapter2 implements MtBluetoothAdapter2 {

    /**
     * Null on a device without Bluetooth, because getDefaultAdapter returns null there. Every
     * method checks it before use, and being final it never changes after construction.
     */
    private final BluetoothAdapter adapter;

    public DefBluetoothAdapter2() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public MtBluetoothLeScanner getBluetoothLeScanner(String caller) {
        // Builds a new wrapper on each call. The wrapper looks up its own BluetoothLeScanner
        // rather than using the adapter field, so a missing adapter is handled by that wrapper's
        // own catch.
        return new DefBluetoothLeScanner(caller);
    }

    @Nullable
    @Override
    public BluetoothDevice getRemoteDevice(String caller, String address) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception reaches the caller. Test a string with checkBluetoothAddress first.
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }

    @Nullable
    @Override
    public BluetoothDevice getRemoteDevice(String caller, byte[] address) {
        // The same lookup by raw bytes; the platform accepts only a six-byte array.
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public BluetoothLeAdvertiser getBluetoothLeAdvertiser(String caller) {
        // Can still be null when the adapter exists, for example when Bluetooth is off or
        // advertising is unsupported, so callers need a null check either way.
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isEnabled(String caller) {
        // The short-circuit && never dereferences a null adapter; every boolean method below uses
        // the same pattern to return false.
        return adapter != null && adapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getState(String caller) {
        // Falling back to STATE_OFF makes a device without Bluetooth read the same as one with
        // Bluetooth switched off.
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean enable(String caller) {
        // Only requests the change. True means the request was accepted, and the new state arrives
        // later as a state change.
        return adapter != null && adapter.enable();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean disable(String caller) {
        return adapter != null && adapter.disable();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String getAddress(String caller) {
        return adapter == null ? null : adapter.getAddress();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startDiscovery(String caller) {
        return adapter != null && adapter.startDiscovery();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean cancelDiscovery(String caller) {
        return adapter != null && adapter.cancelDiscovery();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isDiscovering(String caller) {
        return adapter != null && adapter.isDiscovering();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean isOffloadedScanBatchingSupported() {
        return adapter != null && adapter.isOffloadedScanBatchingSupported();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public boolean isLe2MPhySupported() {
        return adapter != null && adapter.isLe2MPhySupported();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Set<BluetoothDevice> getBondedDevices(String caller) {
        // Returns null, not an empty set, when there is no adapter, so check for null before
        // iterating.
        return adapter == null ? null : adapter.getBondedDevices();
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getProfileConnectionState(String caller, int profile) {
        // STATE_DISCONNECTED is what a missing adapter means.
        return adapter == null ? BluetoothProfile.STATE_DISCONNECTED : adapter.getProfileConnectionState(profile);
    }

    @Nullable
    @SuppressLint("MissingPermission")
    @Override
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String caller, String name, UUID uuid) throws IOException {
        // Returns null instead of throwing when there is no adapter. An IOException from the
        // platform, such as when Bluetooth is off, still reaches the caller.
        return adapter == null ? null : adapter.listenUsingRfcommWithServiceRecord(name, uuid);
    }

    @Nullable
    @SuppressLint("MissingPermission")
    @Override
    public BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String caller, String name, UUID uuid) throws IOException {
        return adapter == null ? null : adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
    }

    @Override
    public boolean getProfileProxy(String caller, Context context, BluetoothProfile.ServiceListener listener, int profile) {
        // False also covers the no-adapter case, in which the listener is never handed to the
        // platform.
        return adapter != null && adapter.getProfileProxy(context, listener, profile);
    }

    @Override
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        if (adapter != null) {
            // Skipped when there is no adapter. Otherwise, pass the same profile constant that was
            // used to obtain the proxy.
            adapter.closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public boolean checkBluetoothAddress(String address) {
        // A static format check that does not touch the adapter field, so it answers even on
        // devices without Bluetooth.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startLeScan(String caller, BluetoothAdapter.LeScanCallback callback) {
        // Starts a legacy LE scan. A later stopLeScan must pass the same callback instance to end
        // it.
        return adapter != null && adapter.startLeScan(callback);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startLeScan(String caller, UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        return adapter != null && adapter.startLeScan(serviceUuids, callback);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void stopLeScan(String caller, BluetoothAdapter.LeScanCallback callback) {
        if (adapter != null) {
            // Does nothing without an adapter, matching startLeScan, which returned false in that
            // case.
            adapter.stopLeScan(callback);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getName(String caller) {
        // Null when there is no adapter, like the other object lookups here.
        return adapter == null ? null : adapter.getName();
    }
}
