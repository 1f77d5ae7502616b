/*
 * The broadcasting side of discovery; the manager calls registerDevice and stop.
 */
package com.sankuai.ng.common.discover;

interface IRegisterAgent {
    void registerDevice(DeviceInfo deviceInfo);

    void unregisterDevice(DeviceInfo deviceInfo);

    void start();

    void stop();
}
