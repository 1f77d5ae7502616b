/*
 * Two states a discovered device can be in: found or lost.
 */
package com.sankuai.ng.common.discover;

public enum DeviceStatus {
    FOUND, LOST
}
