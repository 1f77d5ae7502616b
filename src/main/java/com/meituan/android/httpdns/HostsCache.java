package com.meituan.android.httpdns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HttpDns records by host. A record is alive until its expire time; a newly added record has
 * its IPs probed by the name service's IPOptimize.
 */
public class HostsCache {
    private final Map<String, DnsRecord> records = new ConcurrentHashMap<>();
    private volatile HttpNameServiceBase httpNameServiceBase;

    void setHttpNameServiceBase(HttpNameServiceBase httpNameServiceBase) {
        this.httpNameServiceBase = httpNameServiceBase;
    }

    DnsRecord get(String host) {
        return host == null ? null : records.get(host);
    }

    DnsRecord getAlive(String host, DnsEvent event) {
        DnsRecord record = get(host);
        return record != null && record.getExpireTime() > System.currentTimeMillis() ? record : null;
    }

    void add(String host, DnsRecord oldRecord, DnsRecord record) {
        records.put(host, record);
        HttpNameServiceBase service = httpNameServiceBase;
        if (service != null && service.getOptimize() != null) {
            service.getOptimize().startOptimize(host, oldRecord, record);
        }
    }

    void clearCache(String host) {
        if (host != null) {
            records.remove(host);
        }
    }

    void clear() {
        records.clear();
    }
}
