/*
 * Persists both maps from DeviceDataSource to SharedPreferences as JSON arrays, so they survive a
 * restart. Each public method first calls load, which fills the maps from storage once. Each
 * method that changes a map then calls save, which rewrites both arrays in full. Storage is
 * reachable only after NBLog.init has supplied a Context; before that, reads see only the
 * in-memory maps and saves do nothing. put is inherited, but it calls the overridden add, so it
 * also loads and saves.
 */
package com.meituan.diancan.nbconnect.core.data.source;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.edmobile.ble.BleDevice;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持久化到 SharedPreferences 的设备记录, 进程重启后仍在
 */
public class DeviceSPDataSource extends DeviceDataSource {
    private static final DeviceSPDataSource INSTANCE = new DeviceSPDataSource();
    private static final String SP_NAME = "nbconnect_devices";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_FOUND = "found";
    /**
     * 不写入系统对象 (标了 @Expose(serialize = false) 的 BluetoothDevice)
     */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // Fields without @Expose are kept; only an explicit serialize = false drops a field.
            return expose != null && !expose.serialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    /**
     * Set once the stored records have been read; it is accessed only inside the synchronized
     * load.
     */
    private boolean loaded;

    public static DeviceSPDataSource getInstance() {
        return INSTANCE;
    }

    private DeviceSPDataSource() {
    }

    private SharedPreferences sp() {
        Context context = NBLog.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        SharedPreferences sp = sp();
        // Without a Context, loaded stays false, so a later call tries again once init has run.
        if (loaded || sp == null) {
            return;
        }
        // Set before parsing, so a corrupt record is not parsed again on every call.
        loaded = true;
        read(sp.getString(KEY_DEVICES, "[]"), devices);
        read(sp.getString(KEY_FOUND, "[]"), foundDevices);
    }

    private void read(String json, Map<String, BaseDevice> into) {
        try {
            // Each element is {"key", "type", "device"} as written by write; a parse or cast
            // failure ends the loop, keeps the entries already put and logs the error.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                // Type 1 restores a BleDevice and any other value restores a NettyDevice, matching
                // keyOf's use of 1 for Bluetooth.
                Class<? extends BaseDevice> type = entry.get("type").getAsInt() == 1 ? BleDevice.class : NettyDevice.class;
                into.put(entry.get("key").getAsString(), gson.fromJson(entry.get("device"), type));
            }
        } catch (Throwable e) {
            NBLog.getInstance().e(e, "设备记录读取失败");
        }
    }

    private synchronized void save() {
        SharedPreferences sp = sp();
        if (sp == null) {
            return;
        }
        // Both arrays are rewritten on every change; apply updates memory at once and commits to
        // disk asynchronously.
        sp.edit().putString(KEY_DEVICES, write(devices)).putString(KEY_FOUND, write(foundDevices)).apply();
    }

    private String write(Map<String, BaseDevice> devices) {
        JsonArray array = new JsonArray();
        // Iteration over a ConcurrentHashMap is weakly consistent, so a change made at the same
        // time may or may not be included.
        for (Map.Entry<String, BaseDevice> device : devices.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", device.getKey());
            // The connect type is stored beside the device because read needs it to choose the
            // class to restore.
            entry.addProperty("type", device.getValue().getConnectType());
            entry.add("device", gson.toJsonTree(device.getValue()));
            array.add(entry);
        }
        return array.toString();
    }

    @Override
    public BaseDevice get(String key) {
        load();
        return super.get(key);
    }

    @Override
    public boolean remove(String key) {
        load();
        boolean removed = super.remove(key);
        // Runs even when nothing was removed, so removing a missing or null key still rewrites
        // storage.
        save();
        return removed;
    }

    @Override
    public BaseDevice getDeviceByMacAddress(String macAddress) {
        load();
        return super.getDeviceByMacAddress(macAddress);
    }

    @Override
    public BaseDevice getDeviceByRemoteAddress(String remoteAddress) {
        load();
        return super.getDeviceByRemoteAddress(remoteAddress);
    }

    @Override
    public void add(BaseDevice baseDevice) {
        // Loading first lets the save below keep the stored records; saving an unloaded store
        // would overwrite them with only the in-memory entries.
        load();
        super.add(baseDevice);
        save();
    }

    @Override
    public List<BaseDevice> findDeviceList(String key) {
        load();
        return super.findDeviceList(key);
    }

    @Override
    public List<BaseDevice> loadAllDevices() {
        load();
        return super.loadAllDevices();
    }

    @Override
    public ConcurrentHashMap<String, BaseDevice> getDeviceHashMap() {
        load();
        // Changes made through the returned live map reach storage only when some later mutating
        // method calls save.
        return super.getDeviceHashMap();
    }

    @Override
    public void clearOld() {
        load();
        super.clearOld();
        save();
    }

    @Override
    public void putFound(String key, BaseDevice baseDevice) {
        load();
        super.putFound(key, baseDevice);
        save();
    }

    @Override
    public BaseDevice getFound(String key) {
        load();
        return super.getFound(key);
    }

    @Override
    public boolean removeFound(String key) {
        load();
        boolean removed = super.removeFound(key);
        save();
        return removed;
    }

    @Override
    public List<BaseDevice> loadFoundDevices() {
        load();
        return super.loadFoundDevices();
    }

    @Override
    public ConcurrentHashMap<String, BaseDevice> getFoundDeviceHashMap() {
        load();
        return super.getFoundDeviceHashMap();
    }
}
