/*
 * Announces local devices by sending their encrypted JSON form as UDP broadcasts on the discovery
 * port. registerDevice marks a device FOUND, stores it, and sends it at once. A scheduled task
 * re-sends every stored device every 5 seconds. unregisterDevice removes a stored device and sends
 * it once marked LOST. start creates the sender and the schedule, and stop shuts both down.
 */
package com.sankuai.ng.common.discover;

import com.google.gson.Gson;
import com.sankuai.ng.common.cipher.rc4.RC4;
import com.sankuai.ng.common.threadpool.Schedulers;
import com.sankuai.ng.commonutils.NetworkUtils;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备注册代理
 * <p>
 * Register device agent.
 */
final class DeviceRegisterAgent implements IRegisterAgent {
    
    /**
     * Must match the port DeviceDiscoverAgent listens on.
     */
    private static final int  DEVICE_DISCOVER_PORT = 8008;
    
    /**
     * Five seconds is well inside the discovery side's 60-second keepalive, so a live device is
     * refreshed about a dozen times before it could be evicted.
     */
    private static final long REGISTER_FREQUENCY   = TimeUnit.SECONDS.toMillis(5);
    
    private DatagramBroadcastSender mDatagramBroadcastSender;
    
    private ScheduledExecutorService mScheduledExecutorService;
    
    private AtomicBoolean            mStarted               = new AtomicBoolean(false);
    
    private List<DeviceInfo>         mRegisteredDevices;
    
    DeviceRegisterAgent() {
        mRegisteredDevices = new ArrayList<>();
    }
    
    @Override
    public void registerDevice(DeviceInfo deviceInfo) {
        if (!mStarted.get()) {
            start();
        }
        // Changes the caller's object; the stored entry is that same instance.
        deviceInfo.deviceStatus = DeviceStatus.FOUND;
        synchronized (mRegisteredDevices) {
            // Remove then add replaces an equal earlier entry with this instance and moves it to
            // the end.
            mRegisteredDevices.remove(deviceInfo);
            mRegisteredDevices.add(deviceInfo);
        }
        send(deviceInfo);
    }
    
    @Override
    public void unregisterDevice(DeviceInfo deviceInfo) {
        // Does nothing before start; no LOST packet is sent.
        if (!mStarted.get()) return;
        synchronized (mRegisteredDevices) {
            // Matches by equals; the LOST packet goes out once, and the device is no longer
            // included in the periodic re-send.
            if (mRegisteredDevices.contains(deviceInfo)) {
                mRegisteredDevices.remove(deviceInfo);
                deviceInfo.deviceStatus = DeviceStatus.LOST;
                send(deviceInfo);
            }
        }
    }
    
    private void send(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // Sets the current local address on every send. This changes the stored object and
        // therefore its equality.
        deviceInfo.deviceIp = NetworkUtils.getIPAddress();
        String jsonStr = new Gson().toJson(deviceInfo);
        // Encrypted with the key the discovery side decrypts with.
        byte[] data = RC4.encry_RC4_byte(jsonStr, DeviceSecureKey.initKey());
        DatagramPacket packet = new DatagramPacket(data, data.length);
        // Read once into a local so a concurrent stop setting the field to null cannot break the
        // call below.
        DatagramBroadcastSender sender = mDatagramBroadcastSender;
        if (sender == null) {
            return;
        }
        sender.send(packet);
    }
    
    @Override
    public void start() {
        if (mStarted.compareAndSet(false, true)) {
            mDatagramBroadcastSender = new DatagramBroadcastSender(DEVICE_DISCOVER_PORT);
            mDatagramBroadcastSender.start();
            mScheduledExecutorService = Schedulers.newThread();
            // 定时广播已注册的设备
            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Holds the list lock while sending; send only queues packets, so the hold is
                    // short.
                    synchronized (mRegisteredDevices) {
                        for (DeviceInfo deviceInfo : mRegisteredDevices) {
                            send(deviceInfo);
                        }
                    }
                }
            }, REGISTER_FREQUENCY, REGISTER_FREQUENCY, TimeUnit.MILLISECONDS);
        }
    }
    
    @Override
    public void stop() {
        if (mStarted.get()) {
            mStarted.set(false);
            // Queued packets are still drained by the sender thread after quit. mRegisteredDevices
            // is kept, so a later start re-sends them.
            mDatagramBroadcastSender.quit();
            mDatagramBroadcastSender = null;
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
    }
}
