/*
 * A single process-wide entry point that ties together a register agent, a discover agent and a
 * caller-supplied cache of the registered device. createInstance must run before getInstance. stop
 * shuts down both agents and then empties the cache.
 */
package com.sankuai.ng.common.discover;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.commonutils.StringUtils;

/**
 * 局域网设备发现入口: registerDevice 每 5 秒向 8008 端口广播本机, discoverDevice 监听别的设备的广播
 */
public final class DeviceDiscoverManager {
    private static final String TAG = DeviceDiscoverManager.class.getSimpleName();
    private static volatile DeviceDiscoverManager sInstance;

    private final IDeviceHitCache mDeviceHitCache;
    private final IRegisterAgent mRegisterAgent = new DeviceRegisterAgent();
    private final IDiscoverAgent mDiscoverAgent = new DeviceDiscoverAgent();

    private DeviceDiscoverManager(IDeviceHitCache deviceHitCache) {
        mDeviceHitCache = deviceHitCache;
    }

    public static synchronized DeviceDiscoverManager createInstance(IDeviceHitCache deviceHitCache) {
        // Only the first call creates the manager; later calls return it and ignore their cache
        // argument.
        if (sInstance == null) {
            sInstance = new DeviceDiscoverManager(deviceHitCache);
        }
        return sInstance;
    }

    public static DeviceDiscoverManager getInstance() {
        // sInstance is volatile, so this unsynchronized read sees an instance published by
        // createInstance.
        if (sInstance == null) {
            throw new IllegalStateException("DeviceDiscoverManager.createInstance must be called first");
        }
        return sInstance;
    }

    /**
     * 开始广播本机; 密钥未设置等错误只记日志, 不影响调用方
     */
    public void registerDevice(DeviceInfo deviceInfo) {
        try {
            mRegisterAgent.registerDevice(deviceInfo);
            // The device is cached only after registration returns normally; if registration
            // throws, the cache is left untouched.
            mDeviceHitCache.put(deviceInfo);
        } catch (RuntimeException e) {
            LogHelper.e(TAG, StringUtils.getStackTraceString(e));
        }
    }

    public void discoverDevice(String deviceType, IDiscoverListener listener) {
        mDiscoverAgent.discoverDevice(deviceType, listener);
    }

    /**
     * 停止广播和监听
     */
    public void stop() {
        mRegisterAgent.stop();
        mDiscoverAgent.stop();
        // Cleared last, after both agents have stopped.
        mDeviceHitCache.clear();
    }
}
