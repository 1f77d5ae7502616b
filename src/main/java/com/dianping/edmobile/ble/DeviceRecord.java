/*
 * Process-wide registry mapping Bluetooth addresses to their BleService. Every access locks the
 * single instance.
 */
package com.dianping.edmobile.ble;

import com.dianping.edmobile.ble.bleservice.BleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 每个地址一个 BleService。服务端以本机蓝牙地址为键, 该地址可能为 null, 所以用 HashMap。
 */
public class DeviceRecord {
    private static final DeviceRecord instance = new DeviceRecord();
    private final HashMap<String, BleService> services = new HashMap<>();

    public static DeviceRecord getInstance() {
        return instance;
    }

    public synchronized BleService get(String macAddress) {
        return services.get(macAddress);
    }

    public synchronized void put(String macAddress, BleService bleService) {
        services.put(macAddress, bleService);
    }

    /**
     * Returns a new list on each call, so callers can iterate over it while other threads put
     * entries.
     */
    public synchronized List<BleService> getChatServiceList() {
        return new ArrayList<>(services.values());
    }
}
