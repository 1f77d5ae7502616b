/*
 * Tracks devices announced by broadcasts on a fixed port and reports them to listeners keyed by
 * device type, with "ANY" receiving every type. The first discoverDevice or start creates a
 * DatagramBroadcastReceiver whose listener decrypts each packet, parses it as DeviceInfo, and
 * updates the list of found devices. That listener then calls onDeviceFound or onDeviceLost on the
 * matching listeners. A periodic evictor drops devices not heard from within the keepalive time
 * and reports them as lost. The device list and the listener map each have their own lock. The
 * evictor and the packet handler take the device lock first and the map lock second.
 */
package com.sankuai.ng.common.discover;

import com.google.gson.Gson;
import com.sankuai.ng.common.cipher.rc4.RC4;
import com.sankuai.ng.common.threadpool.Schedulers;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备发现代理
 * <p>
 * Discovery device agent.
 */
final class DeviceDiscoverAgent implements IDiscoverAgent {
    
    /**
     * Must match the port DeviceRegisterAgent broadcasts to.
     */
    private static final int DEVICE_DISCOVER_PORT = 8008;
    
    private static final long EVICTOR_FREQUENCY   = TimeUnit.SECONDS.toMillis(30);
    
    /**
     * Eviction runs every 30 seconds and removes entries older than 60 seconds. A device last
     * heard at t=0 survives the checks at 30 and 60 (60 is not greater than 60), so it is reported
     * lost between 60 and 90 seconds after its last broadcast.
     */
    private static final long MAX_KEEPALIVE_TIME  = TimeUnit.SECONDS.toMillis(60);
    
    private static final String ANY_DEVICE_TYPE   = "ANY";
    
    /**
     * One listener per type: a second discoverDevice with the same type replaces the first.
     */
    private Map<String, IDiscoverListener> mDiscoverMap = new HashMap<>();
    
    private DatagramBroadcastReceiver      mDatagramBroadcastReceiver;
    
    private ScheduledExecutorService       mEvictorService;
    
    private AtomicBoolean                  mStarted     = new AtomicBoolean(false);
    
    /**
     * Devices whose last packet said FOUND, each stamped with its local receive time.
     */
    private List<DeviceInfo>               mRegisteredDevices;
    
    DeviceDiscoverAgent() {
        mRegisteredDevices = new ArrayList<>();
    }
    
    @Override
    public void discoverDevice(String deviceType, IDiscoverListener listener) {
        if (!mStarted.get()) {
            start();
        }
        String realType;
        // A null or empty type means all types.
        if (deviceType == null || deviceType.length() == 0) {
            realType = ANY_DEVICE_TYPE;
        } else {
            realType = deviceType;
        }
        synchronized (mDiscoverMap) {
            mDiscoverMap.put(realType, listener);
        }
        // Replays devices already known so a late listener learns of them; the calls run on the
        // caller's thread.
        synchronized (mRegisteredDevices) {
            for (DeviceInfo d : mRegisteredDevices) {
                if ((realType.equals(d.deviceType) || ANY_DEVICE_TYPE.equals(realType)) && d.deviceStatus == DeviceStatus.FOUND) {
                    listener.onDeviceFound(d);
                }
            }
        }
    }
    
    @Override
    public void start() {
        if (mStarted.compareAndSet(false, true)) {
            // The receiver thread and the evictor thread both start here; stop shuts both down.
            mDatagramBroadcastReceiver = new DatagramBroadcastReceiver(DEVICE_DISCOVER_PORT);
            mDatagramBroadcastReceiver.addBroadcastReceiveListener(new DeviceBroadcastReceiver());
            mDatagramBroadcastReceiver.start();
            
            // 定期清理设备列表
            mEvictorService = Schedulers.newThread();
            mEvictorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (mRegisteredDevices) {
                        Iterator<DeviceInfo> ir = mRegisteredDevices.iterator();
                        while (ir.hasNext()) {
                            DeviceInfo d = ir.next();
                            // Elapsed time since the last packet from this device, compared to the
                            // 60-second keepalive.
                            if ((System.currentTimeMillis() - d.getLastestUpdateTime()) > MAX_KEEPALIVE_TIME) {
                                ir.remove();
                                synchronized (mDiscoverMap) {
                                    for (Map.Entry<String, IDiscoverListener> entry : mDiscoverMap.entrySet()) {
                                        if (entry != null) {
                                            // Listeners receive the same instance with its status
                                            // changed to LOST.
                                            if (entry.getKey().equals(d.deviceType)) {
                                                d.deviceStatus = DeviceStatus.LOST;
                                                entry.getValue().onDeviceLost(d);
                                            } else if (entry.getKey().equals(ANY_DEVICE_TYPE)) {
                                                d.deviceStatus = DeviceStatus.LOST;
                                                entry.getValue().onDeviceLost(d);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, EVICTOR_FREQUENCY, EVICTOR_FREQUENCY, TimeUnit.MILLISECONDS);
        }
    }
    
    @Override
    public void stop() {
        if (mStarted.get()) {
            mStarted.set(false);
            mDatagramBroadcastReceiver.quit();
            synchronized (mDiscoverMap) {
                mDiscoverMap.clear();
            }
            // Cancels the eviction task; mRegisteredDevices is kept, so a later discoverDevice
            // replays those devices.
            mEvictorService.shutdownNow();
            mEvictorService = null;
        }
    }
    
    /**
     * Runs on the receiver thread for every datagram on the discovery port.
     */
    private final class DeviceBroadcastReceiver implements DatagramBroadcastReceiver.IBroadcastReceiveListener {
        
        DeviceBroadcastReceiver() {
        }
        
        @Override
        public void onReceive(DatagramPacket packet) {
            if (packet == null) {
                return;
            }
            try {
                // The receiver delivers exact-size copies, so the whole array is the datagram.
                byte[] data = packet.getData();
                // Decrypts with the same key the register agent uses to encrypt; the bytes become
                // a String in the platform default charset.
                String jsonStr = new String(RC4.decry_RC4(data, DeviceSecureKey.initKey(), false));
                // Gson returns null for an empty payload, and the null access below then lands in
                // the catch.
                final DeviceInfo deviceInfo = new Gson().fromJson(jsonStr, DeviceInfo.class);
                synchronized (mRegisteredDevices) {
                    // DeviceInfo.equals ignores status and update time, so this drops any earlier
                    // record of the same device. A FOUND packet re-adds it with a fresh time, and
                    // a LOST packet leaves it out.
                    mRegisteredDevices.remove(deviceInfo);
                    if (deviceInfo.deviceStatus == DeviceStatus.FOUND) {
                        deviceInfo.setLastestUpdateTime(System.currentTimeMillis());
                        mRegisteredDevices.add(deviceInfo);
                    }
                }
                synchronized (mDiscoverMap) {
                    // A listener for the exact type and an "ANY" listener are both notified.
                    for (Map.Entry<String, IDiscoverListener> entry : mDiscoverMap.entrySet()) {
                        if (entry != null) {
                            if (entry.getKey().equals(deviceInfo.deviceType)) {
                                if (deviceInfo.deviceStatus == DeviceStatus.FOUND) {
                                    entry.getValue().onDeviceFound(deviceInfo);
                                } else {
                                    entry.getValue().onDeviceLost(deviceInfo);
                                }
                            } else if (entry.getKey().equals(ANY_DEVICE_TYPE)) {
                                if (deviceInfo.deviceStatus == DeviceStatus.FOUND) {
                                    entry.getValue().onDeviceFound(deviceInfo);
                                } else {
                                    entry.getValue().onDeviceLost(deviceInfo);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Undecryptable or malformed packets, and exceptions thrown by listeners, are
                // printed and the packet is dropped.
                e.printStackTrace();
            }
        }
    }
}
