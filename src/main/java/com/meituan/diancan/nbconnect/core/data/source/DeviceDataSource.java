/*
 * Keeps two device maps in memory: connected devices keyed by Bluetooth mac or remote ip, and
 * scanned devices keyed by whatever key the caller passes. It is a singleton with a protected
 * constructor so that DeviceSPDataSource can extend it and reuse both maps. Address lookups scan
 * all stored values; the list methods return copies, while the hash-map getters return the live
 * maps.
 */
package com.meituan.diancan.nbconnect.core.data.source;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的设备记录
 */
public class DeviceDataSource implements IDeviceDataSource {
    private static final DeviceDataSource INSTANCE = new DeviceDataSource();

    public static DeviceDataSource getInstance() {
        return INSTANCE;
    }

    /**
     * Connected devices; they are filled only through add, which derives each key with keyOf.
     */
    protected final ConcurrentHashMap<String, BaseDevice> devices = new ConcurrentHashMap<>();
    /**
     * Scanned devices under caller-chosen keys; ConcurrentHashMap throws NullPointerException on a
     * null key or value.
     */
    protected final ConcurrentHashMap<String, BaseDevice> foundDevices = new ConcurrentHashMap<>();

    protected DeviceDataSource() {
    }

    /**
     * 蓝牙设备以 mac 为键, 局域网设备以远端 ip 为键
     */
    static String keyOf(BaseDevice baseDevice) {
        return baseDevice.getConnectType() == 1 ? baseDevice.getMacAddress() : baseDevice.getRemoteAddress();
    }

    @Override
    public void put(String key, BaseDevice baseDevice) {
        add(baseDevice);
    }

    @Override
    public BaseDevice get(String key) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return key == null ? null : devices.get(key);
    }

    @Override
    public boolean remove(String key) {
        return key != null && devices.remove(key) != null;
    }

    @Override
    public BaseDevice getDeviceByMacAddress(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }
        // Linear scan over every stored device; requiring type 1 keeps a LAN device that holds the
        // same string from being returned.
        for (BaseDevice baseDevice : devices.values()) {
            if (baseDevice.getConnectType() == 1 && macAddress.equals(baseDevice.getMacAddress())) {
                return baseDevice;
            }
        }
        return null;
    }

    @Override
    public BaseDevice getDeviceByRemoteAddress(String remoteAddress) {
        if (TextUtils.isEmpty(remoteAddress)) {
            return null;
        }
        for (BaseDevice baseDevice : devices.values()) {
            if (baseDevice.getConnectType() != 1 && remoteAddress.equals(baseDevice.getRemoteAddress())) {
                return baseDevice;
            }
        }
        return null;
    }

    @Override
    public void add(BaseDevice baseDevice) {
        String key = keyOf(baseDevice);
        // A device with no key (null or "") is not stored and nothing signals it.
        if (!TextUtils.isEmpty(key)) {
            devices.put(key, baseDevice);
        }
    }

    @Override
    public List<BaseDevice> findDeviceList(String key) {
        List<BaseDevice> list = new ArrayList<>();
        for (BaseDevice baseDevice : devices.values()) {
            // TextUtils.equals treats two nulls as equal, so a null key matches every device whose
            // uuid or name is null.
            if (TextUtils.equals(key, baseDevice.getUuid()) || TextUtils.equals(key, baseDevice.getDeviceName())) {
                list.add(baseDevice);
            }
        }
        return list;
    }

    @Override
    public List<BaseDevice> loadAllDevices() {
        // Returns a snapshot copy; later changes to the map do not show in the list.
        return new ArrayList<>(devices.values());
    }

    @Override
    public ConcurrentHashMap<String, BaseDevice> getDeviceHashMap() {
        // Returns the live map, so any caller that writes into it changes the store directly.
        return devices;
    }

    /**
     * 清除上次运行留下的连接记录
     */
    @Override
    public void clearOld() {
        devices.clear();
    }

    @Override
    public void putFound(String key, BaseDevice baseDevice) {
        foundDevices.put(key, baseDevice);
    }

    @Override
    public BaseDevice getFound(String key) {
        return foundDevices.get(key);
    }

    @Override
    public boolean removeFound(String key) {
        return foundDevices.remove(key) != null;
    }

    @Override
    public List<BaseDevice> loadFoundDevices() {
        return new ArrayList<>(foundDevices.values());
    }

    @Override
    public ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap() {
        return foundDevices;
    }
}
