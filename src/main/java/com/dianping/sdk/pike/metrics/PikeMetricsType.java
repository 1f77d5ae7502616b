package com.dianping.sdk.pike.metrics;

/**
 * Marks a metrics record as an uplink or a downlink message.
 */
public enum PikeMetricsType {
    /*上行*/
    UpLinkMessage,

    /*下行*/
    DownLinkMessage,
}
