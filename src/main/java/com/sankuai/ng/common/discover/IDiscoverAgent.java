/*
 * The listening side of discovery; the manager calls discoverDevice and stop.
 */
package com.sankuai.ng.common.discover;

interface IDiscoverAgent {
    void discoverDevice(String deviceType, IDiscoverListener listener);

    void start();

    void stop();
}
