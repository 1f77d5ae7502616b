/*
 * Each override asks BluetoothGuard.allowed with the caller and that call's own SystemApi
 * constant. It reaches DefBluetoothAdapter2 through super only on a yes. A refusal gets a neutral
 * value that depends on the return type: null for objects, false for booleans, STATE_OFF for the
 * adapter state and STATE_DISCONNECTED for a profile's connection. For the boolean calls the &&
 * short-circuits, so super is never reached. Nothing here stores the guard's answer, so a change
 * in permission or policy applies to the very next call.
 */
package com.meituan.android.privacy.proxy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.meituan.android.privacy.constant.SystemApi;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import com.meituan.android.privacy.interfaces.def.DefBluetoothAdapter2;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth adapter for several businesses: each call runs only for a caller the guard lets
 * use Bluetooth (BluetoothGuard), else answers as an adapter that is off. Stopping and cancelling
 * always run.
 */
public class MtBluetoothAdapterImpl2 extends DefBluetoothAdapter2 {

    /**
     * Returns a new scanner wrapper bound to the caller on every call, with no guard check here,
     * so even a caller refused the adapter's other calls still gets one.
     */
    @Override
    public MtBluetoothLeScanner getBluetoothLeScanner(String caller) {
        return new MtBluetoothLeScannerImpl(caller);
    }

    /**
     * The string and byte-array forms use different API constants, so a policy can allow one form
     * and deny the other; a refusal gives null, which callers must handle.
     */
    @Override
    public BluetoothDevice getRemoteDevice(String caller, String address) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_REMOTE_DEVICE_S) ? super.getRemoteDevice(caller, address) : null;
    }

    @Override
    public BluetoothDevice getRemoteDevice(String caller, byte[] address) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_REMOTE_DEVICE_B) ? super.getRemoteDevice(caller, address) : null;
    }

    @Override
    public BluetoothLeAdvertiser getBluetoothLeAdvertiser(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_BLUETOOTH_LE_ADVERTISER) ? super.getBluetoothLeAdvertiser(caller) : null;
    }

    /**
     * A refused caller gets false, so it cannot tell a switched-off adapter from a refusal;
     * getState below behaves the same way, answering STATE_OFF.
     */
    @Override
    public boolean isEnabled(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.IS_ENABLED) && super.isEnabled(caller);
    }

    @Override
    public int getState(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_STATE) ? super.getState(caller) : BluetoothAdapter.STATE_OFF;
    }

    /**
     * When refused, neither enable nor disable reaches the system: the radio is left as it was and
     * false comes back.
     */
    @Override
    public boolean enable(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.ENABLE) && super.enable(caller);
    }

    @Override
    public boolean disable(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.DISABLE) && super.disable(caller);
    }

    /**
     * Address and name are both null when refused, not an empty string.
     */
    @Override
    public String getAddress(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_ADDRESS) ? super.getAddress(caller) : null;
    }

    @Override
    public String getName(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_NAME) ? super.getName(caller) : null;
    }

    /**
     * A refused discovery never starts, and isDiscovering then reports false whatever the system
     * is doing.
     */
    @Override
    public boolean startDiscovery(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.START_DISCOVERY) && super.startDiscovery(caller);
    }

    @Override
    public boolean isDiscovering(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.IS_DISCOVERING) && super.isDiscovering(caller);
    }

    /**
     * A refusal gives null rather than an empty set, unlike the manager's lists, so callers must
     * check for null before iterating.
     */
    @Override
    public Set<BluetoothDevice> getBondedDevices(String caller) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_BONDED_DEVICES) ? super.getBondedDevices(caller) : null;
    }

    @Override
    public int getProfileConnectionState(String caller, int profile) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_PROFILE_CONNECTION_STATE) ? super.getProfileConnectionState(caller, profile) : BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * When refused, no socket is opened and null comes back without an IOException; an IOException
     * can only come from super on the allowed path.
     */
    @Override
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String caller, String name, UUID uuid) throws IOException {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.LISTEN_USING_RFCOMM_WITH_SERVICE_RECORD) ? super.listenUsingRfcommWithServiceRecord(caller, name, uuid) : null;
    }

    @Override
    public BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String caller, String name, UUID uuid) throws IOException {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.LISTEN_USING_INSECURE_RFCOMM_WITH_SERVICE_RECORD) ? super.listenUsingInsecureRfcommWithServiceRecord(caller, name, uuid) : null;
    }

    /**
     * When refused, the listener is never called and false comes back.
     */
    @Override
    public boolean getProfileProxy(String caller, Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.GET_PROFILE_PROXY) && super.getProfileProxy(caller, context, listener, profile);
    }

    /**
     * The two startLeScan forms have separate API constants, so policy can treat them apart.
     */
    @Override
    public boolean startLeScan(String caller, BluetoothAdapter.LeScanCallback callback) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.START_LE_SCAN_B) && super.startLeScan(caller, callback);
    }

    @Override
    public boolean startLeScan(String caller, UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        return BluetoothGuard.allowed(caller, SystemApi.BluetoothAdapter.START_LE_SCAN_UB) && super.startLeScan(caller, serviceUuids, callback);
    }
}
