/*
 * Wraps the Bluetooth adapter API behind the MtBluetoothAdapter interface by forwarding each call
 * to an MtBluetoothAdapter2 delegate, adding the bid from the constructor as the first argument to
 * most calls. The constructor builds the delegate, so each instance owns its own
 * MtBluetoothAdapterImpl2 and its own MtSystemCallManager. Every forwarding method checks the
 * delegate for null first. When it is null, the method returns a fixed fallback: null for objects
 * and strings, false for booleans, STATE_OFF for the adapter state and STATE_DISCONNECTED for
 * profiles. A few calls skip the bid or the delegate entirely, as noted on them.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter2;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙适配器代理，带上 bid 转发给 MtBluetoothAdapter2
 */
public class MtBluetoothAdapterImpl implements MtBluetoothAdapter {

    private final String bid;
    /**
     * Delegate that receives the forwarded calls; it is not final, and every method that uses it
     * guards against null.
     */
    private MtBluetoothAdapter2 adapter;
    private final MtSystemCallManager mSystemCallManager;

    public MtBluetoothAdapterImpl(@NonNull String bid) {
        this.bid = bid;
        mSystemCallManager = new MtSystemCallManager();
        adapter = new MtBluetoothAdapterImpl2();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MtBluetoothLeScanner getBluetoothLeScanner() {
        // Bypasses the delegate: each call builds a new scanner wrapper carrying the same bid, so
        // callers get a fresh object rather than a shared one.
        return new MtBluetoothLeScannerImpl(bid);
    }

    @Override
    public BluetoothDevice getRemoteDevice(String address) {
        return adapter == null ? null : adapter.getRemoteDevice(bid, address);
    }

    @Override
    public BluetoothDevice getRemoteDevice(byte[] address) {
        return adapter == null ? null : adapter.getRemoteDevice(bid, address);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BluetoothLeAdvertiser getBluetoothLeAdvertiser() {
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isEnabled() {
        // The short-circuit && means a null delegate yields false without calling isEnabled; the
        // other boolean methods use the same pattern.
        return adapter != null && adapter.isEnabled(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public int getState() {
        // Reports STATE_OFF when there is no delegate, so callers treat a missing delegate like a
        // powered-down adapter.
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean enable() {
        return adapter != null && adapter.enable(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean disable() {
        return adapter != null && adapter.disable(bid);
    }

    @Override
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getAddress() {
        return adapter == null ? null : adapter.getAddress(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean startDiscovery() {
        return adapter != null && adapter.startDiscovery(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean cancelDiscovery() {
        return adapter != null && adapter.cancelDiscovery(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering(bid);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isOffloadedScanBatchingSupported() {
        // Hardware capability query forwarded without the bid, unlike the calls above it.
        return adapter != null && adapter.isOffloadedScanBatchingSupported();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isLe2MPhySupported() {
        return adapter != null && adapter.isLe2MPhySupported();
    }

    @Override
    @SuppressLint("MissingPermission")
    public Set<BluetoothDevice> getBondedDevices() {
        // Returns null rather than an empty set when there is no delegate, so callers must
        // null-check before iterating.
        return adapter == null ? null : adapter.getBondedDevices(bid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public int getProfileConnectionState(int profile) {
        // With no adapter this reports STATE_DISCONNECTED.
        return adapter == null ? BluetoothProfile.STATE_DISCONNECTED : adapter.getProfileConnectionState(bid, profile);
    }

    @Override
    @SuppressLint("MissingPermission")
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        // An IOException thrown by the delegate propagates to the caller; only the
        // missing-delegate case returns null.
        return adapter == null ? null : adapter.listenUsingRfcommWithServiceRecord(bid, name, uuid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        return adapter == null ? null : adapter.listenUsingInsecureRfcommWithServiceRecord(bid, name, uuid);
    }

    @Override
    public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return adapter != null && adapter.getProfileProxy(bid, context, listener, profile);
    }

    @Override
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        if (adapter != null) {
            // Forwarded without the bid; with no delegate the call does nothing.
            adapter.closeProfileProxy(profile, proxy);
        }
    }

    @Override
    public boolean checkBluetoothAddress(String address) {
        // Static format check on the platform class that needs neither delegate nor bid, so it
        // still answers when the delegate is null.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return adapter != null && adapter.startLeScan(bid, callback);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        return adapter != null && adapter.startLeScan(bid, serviceUuids, callback);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (adapter != null) {
            // Does nothing when there is no delegate, matching the false that startLeScan returns
            // in that case.
            adapter.stopLeScan(bid, callback);
        }
    }

    @Override
    public String getName() {
        return adapter == null ? null : adapter.getName(bid);
    }
}
