/*
 * Callbacks that receive the DeviceInfo of a device that appears or disappears.
 */
package com.sankuai.ng.common.discover;

public interface IDiscoverListener {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onDeviceLost(DeviceInfo deviceInfo);
}
