package com.dianping.nvnetwork.util;

/**
 * Clock of the network layer.
 */
public class DateUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
