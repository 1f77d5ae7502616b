/*
 * DeviceDiscoverManager fills it after a successful register and clears it on stop.
 */
package com.sankuai.ng.common.discover;

/**
 * 最近一次注册的本机设备
 */
public interface IDeviceHitCache {
    void put(DeviceInfo device);

    DeviceInfo get();

    void clear();
}
