/*
 * The cache policies a mapi request may name through defaultCacheType().
 */
package com.dianping.dataservice.mapi;

public enum CacheType {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
