/*
 * Defines the device store as two sets of records, connected devices and scanned devices, each
 * with single lookup, removal, a list copy and the live map. DeviceDataSource keeps both in
 * memory, and DeviceSPDataSource also persists them.
 */
package com.meituan.diancan.nbconnect.core.data.source;

import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备记录: 连接过的设备 (蓝牙按 mac, 局域网按远端 ip 存) 与扫描发现的设备
 */
public interface IDeviceDataSource {
    void put(String key, BaseDevice baseDevice);

    BaseDevice get(String key);

    boolean remove(String key);

    BaseDevice getDeviceByMacAddress(String macAddress);

    BaseDevice getDeviceByRemoteAddress(String remoteAddress);

    void add(BaseDevice baseDevice);

    List<BaseDevice> findDeviceList(String key);

    List<BaseDevice> loadAllDevices();

    ConcurrentHashMap<String, BaseDevice> getDeviceHashMap();

    void clearOld();

    void putFound(String key, BaseDevice baseDevice);

    BaseDevice getFound(String key);

    boolean removeFound(String key);

    List<BaseDevice> loadFoundDevices();

    ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap();
}
