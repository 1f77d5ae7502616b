/*
 * Cache policies a request can carry; Request turns null into DISABLED.
 */
package com.dianping.nvnetwork.cache;

public enum CacheType {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
