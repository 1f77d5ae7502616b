/*
 * Stores device records in two tiers, DeviceDataSource in memory and DeviceSPDataSource, behind
 * one process-wide instance. Writes go to both tiers, memory first. Reads try memory and fall back
 * to DeviceSPDataSource, and some lookups copy a DeviceSPDataSource hit back into memory so the
 * next read is served from memory. Two separate collections are kept: connected device records
 * (put, add, get, remove, loadAllDevices) and found devices (the *Found methods).
 * copyAndClearOldDevice reads the old records through getDeviceHashMap, re-saves each one through
 * add and only then calls clearOld on both tiers.
 */
package com.meituan.diancan.nbconnect.core.data;

import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.data.source.DeviceDataSource;
import com.meituan.diancan.nbconnect.core.data.source.DeviceSPDataSource;
import com.meituan.diancan.nbconnect.core.data.source.IDeviceDataSource;
import com.meituan.diancan.nbconnect.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class DeviceRepository implements IDeviceDataSource {
    private static DeviceRepository instance;

    public static DeviceRepository getInstance() {
        synchronized (DeviceRepository.class) {
            if (instance == null) {
                synchronized (DeviceRepository.class) {
                    instance = new DeviceRepository();
                }
            }
        }
        return instance;
    }

    /**
     * First tier for reads; SP hits are copied back here by get, getFound and the two map getters.
     */
    private IDeviceDataSource iDeviceDataSource = DeviceDataSource.getInstance();
    private IDeviceDataSource iSPDataSource = DeviceSPDataSource.getInstance();


    @Override
    @Deprecated
    public synchronized void put(String key, BaseDevice baseDevice) {
        // The key is only checked for emptiness; neither tier receives it, because add takes only
        // the device.
        if (TextUtils.isEmpty(key)) {
            NBLog.getInstance().d("保存设备连接记录 失败", baseDevice.toString());
            return;
        }
        if (baseDevice == null) {
            throw new IllegalArgumentException("不可以存入null");
        }
        // A missing uuid only prints a stack trace; the device is still stored.
        if (TextUtils.isEmpty(baseDevice.getUuid())) {
            try {
                throw new IllegalArgumentException("uuid为空代表未完全连接，理论上不改出现");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // 连接类型 1：蓝牙设备
        if (baseDevice.getConnectType() == 1 && TextUtils.isEmpty(baseDevice.getMacAddress())) {
            try {
                throw new IllegalArgumentException("蓝牙设备，mac地址不可以为空");
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }

        // 连接类型 0：netty设备
        if (baseDevice.getConnectType() == 0 && TextUtils.isEmpty(baseDevice.getRemoteAddress())) {
            try {
                throw new IllegalArgumentException("netty设备，远端ip地址不可为空");
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }

        iDeviceDataSource.add(baseDevice);
        iSPDataSource.add(baseDevice);
    }

    @Override
    @Deprecated
    public synchronized BaseDevice get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // A memory hit is returned directly; a miss falls back to SP, and an SP hit is added to
        // memory so later gets are served from memory.
        BaseDevice baseDevice = iDeviceDataSource.get(key);
        if (baseDevice != null) {
            return baseDevice;
        }

        baseDevice = iSPDataSource.get(key);
        if (baseDevice != null) {
            iDeviceDataSource.add(baseDevice);
        }
        return baseDevice;
    }

    @Override
    @Deprecated
    public synchronized boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean removed = iDeviceDataSource.remove(key);
        // SP removal runs before the && test, so it always runs; the result is true only if both
        // tiers removed the key. For example, if only memory held the entry, the result is false.
        removed = iSPDataSource.remove(key) && removed;
        return removed;
    }

    @Override
    public BaseDevice getDeviceByMacAddress(String macAddress) {
        // Unlike get, an SP hit here is not copied into memory; getDeviceByRemoteAddress works the
        // same way.
        BaseDevice baseDevice = iDeviceDataSource.getDeviceByMacAddress(macAddress);
        if (baseDevice != null) {
            return baseDevice;
        }
        return iSPDataSource.getDeviceByMacAddress(macAddress);
    }

    @Override
    public BaseDevice getDeviceByRemoteAddress(String remoteAddress) {
        BaseDevice baseDevice = iDeviceDataSource.getDeviceByRemoteAddress(remoteAddress);
        if (baseDevice != null) {
            return baseDevice;
        }
        return iSPDataSource.getDeviceByRemoteAddress(remoteAddress);
    }

    @Override
    public void add(BaseDevice baseDevice) {
        // Silently rejects a null device or an empty uuid or device name, type 0 without a remote
        // address, and type 1 without a MAC address; any other connect type needs only uuid and
        // name.
        if (baseDevice == null) {
            return;
        }
        if (TextUtils.isEmpty(baseDevice.getUuid())) {
            return;
        }
        if (TextUtils.isEmpty(baseDevice.getDeviceName())) {
            return;
        }
        if (baseDevice.getConnectType() == 0 && TextUtils.isEmpty(baseDevice.getRemoteAddress())) {
            Timber.tag("debugble").d("不要存入空ip的局域网设备");
            return;
        } else if (baseDevice.getConnectType() == 1 && TextUtils.isEmpty(baseDevice.getMacAddress())) {
            Timber.tag("debugble").d("不要存入空mac地址的的蓝牙设备");
            return;
        }
        iDeviceDataSource.add(baseDevice);
        iSPDataSource.add(baseDevice);

    }


    @Override
    public List<BaseDevice> findDeviceList(String key) {
        // SP is consulted only when the memory list is empty; a partial memory list is returned as
        // is.
        List<BaseDevice> baseDeviceList = iDeviceDataSource.findDeviceList(key);
        if (!CollectionUtils.isEmpty(baseDeviceList)) {
            return baseDeviceList;
        }
        return iSPDataSource.findDeviceList(key);
    }

    @Override
    public synchronized List<BaseDevice> loadAllDevices() {
        ArrayList<BaseDevice> spDevices = new ArrayList<>(iSPDataSource.loadAllDevices());
        ArrayList<BaseDevice> memoryDevices = new ArrayList<>(iDeviceDataSource.loadAllDevices());
        //这里要过滤掉重复数据
        Map<String, BaseDevice> uuidBaseDevice = new HashMap<>();
        for (BaseDevice baseDevice : spDevices) {
            // Devices are deduplicated by uuid concatenated with connect type, so one uuid seen
            // over two connect types stays as two entries; memory devices are inserted second and
            // override SP entries with the same key. The result order follows the HashMap, not
            // either source.
            uuidBaseDevice.put(baseDevice.getUuid() + baseDevice.getConnectType(), baseDevice);
        }
        for (BaseDevice baseDevice : memoryDevices) {
            uuidBaseDevice.put(baseDevice.getUuid() + baseDevice.getConnectType(), baseDevice);
        }
        return new ArrayList<>(uuidBaseDevice.values());
    }

    @Override
    @Deprecated
    public synchronized ConcurrentHashMap<String, BaseDevice> getDeviceHashMap() {
        // When the memory map has entries, it is returned and SP is not read at all.
        if (iDeviceDataSource.getDeviceHashMap() != null && !iDeviceDataSource.getDeviceHashMap().isEmpty()) {
            return iDeviceDataSource.getDeviceHashMap();
        }
        ConcurrentHashMap<String, BaseDevice> deviceHashMap = iSPDataSource.getDeviceHashMap();
        if (deviceHashMap == null || deviceHashMap.isEmpty()) {
            return deviceHashMap;
        }

        // SP entries that have a uuid are added to memory, but the SP map itself is returned.
        for (Map.Entry<String, BaseDevice> baseDeviceEntry : deviceHashMap.entrySet()) {
            if (baseDeviceEntry.getValue() != null && !TextUtils.isEmpty(baseDeviceEntry.getValue().getUuid())) {
                iDeviceDataSource.add(baseDeviceEntry.getValue());
            }
        }
        return deviceHashMap;
    }

    @Override
    public void clearOld() {
        iDeviceDataSource.clearOld();
        iSPDataSource.clearOld();
    }

    @Override
    public synchronized void putFound(String key, BaseDevice baseDevice) {
        // As in put, an empty key stores nothing; the key is passed to both tiers here.
        if (TextUtils.isEmpty(key)) {
            NBLog.getInstance().d("保存设备连接记录 失败", baseDevice.toString());
            return;
        }
        if (baseDevice == null) {
            throw new IllegalArgumentException("不可以存入null");
        }

        iDeviceDataSource.putFound(key, baseDevice);
        iSPDataSource.putFound(key, baseDevice);
    }

    @Override
    public synchronized BaseDevice getFound(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Memory is used only if it holds the key and its found map is non-empty; otherwise SP is
        // read, and a hit is stored in memory under the same key.
        if (iDeviceDataSource.getFound(key) != null && !iDeviceDataSource.getFoundDeviceHashMap().isEmpty()) {
            BaseDevice baseDevice = iDeviceDataSource.getFound(key);
            if (baseDevice != null) {
                return baseDevice;
            }
        }

        BaseDevice baseDevice = iSPDataSource.getFound(key);
        if (baseDevice != null) {
            iDeviceDataSource.putFound(key, baseDevice);
        }
        return baseDevice;
    }

    @Override
    public synchronized boolean removeFound(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean removed = iDeviceDataSource.removeFound(key);
        // As in remove, both tiers are always tried, and the result is true only if both removed
        // the key.
        removed = iSPDataSource.removeFound(key) && removed;
        return removed;
    }


    @Override
    public synchronized List<BaseDevice> loadFoundDevices() {
        // All or nothing: whenever the memory found map has entries, the memory list is returned,
        // even if SP holds devices that memory lacks.
        if (iDeviceDataSource.loadFoundDevices() != null && !iDeviceDataSource.getFoundDeviceHashMap().isEmpty()) {
            return iDeviceDataSource.loadFoundDevices();
        }
        return iSPDataSource.loadFoundDevices();
    }

    @Override
    public synchronized ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap() {
        if (iDeviceDataSource.getFoundDeviceHashMap() != null && !iDeviceDataSource.getFoundDeviceHashMap().isEmpty()) {
            return iDeviceDataSource.getFoundDeviceHashMap();
        }
        ConcurrentHashMap<String, BaseDevice> deviceHashMap = iSPDataSource.getFoundDeviceHashMap();

        if (deviceHashMap == null || deviceHashMap.isEmpty()) {
            return deviceHashMap;
        }
        for (Map.Entry<String, BaseDevice> baseDeviceEntry : deviceHashMap.entrySet()) {
            if (baseDeviceEntry.getValue() != null && !TextUtils.isEmpty(baseDeviceEntry.getValue().getUuid())) {
                // Seeds memory under the SP keys, skipping entries without a uuid.
                iDeviceDataSource.putFound(baseDeviceEntry.getKey(), baseDeviceEntry.getValue());
            }
        }
        return deviceHashMap;
    }

    /**
     * 将旧记录中的设备重置为未连接状态后重新保存，然后清除旧记录
     */
    public void copyAndClearOldDevice() {
        try {

            // getDeviceHashMap may return the SP map after first seeding memory from it.
            ConcurrentHashMap<String, BaseDevice> oldHashMap = DeviceRepository.getInstance().getDeviceHashMap();
            if (oldHashMap == null || oldHashMap.isEmpty()) {
                return;
            }
            for (BaseDevice baseDevice : oldHashMap.values()) {
                if (baseDevice == null) {
                    continue;
                }
                baseDevice.setConnectStatus(0);
                // add can reject a device, for example one with an empty name, and such a device
                // is not re-saved before clearOld runs.
                DeviceRepository.getInstance().add(baseDevice);
            }
            // Runs only after every device has gone through add.
            clearOld();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
