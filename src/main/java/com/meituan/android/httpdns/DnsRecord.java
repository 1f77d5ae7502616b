/*
 * Holds a host's resolution data. Read-only getters expose the fields filled from the parsed
 * answer, and setters hold the state kept locally: expiry, local DNS results and the probe
 * outcome.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.util.List;

/**
 * One resolved address of a host name, or (read from the HttpDns server's JSON answer) a host's
 * IPv4 and IPv6 lists with their time to live in seconds.
 */
public class DnsRecord {
    private String name;
    private String address;

    private String state;
    private String domain;
    private long ttl;
    private List<String> ipv4;
    private List<String> ipv6;
    private String clientIP;
    private String detail;

    /**
     * Marked transient, so Java serialization leaves these fields out. expireTime is in epoch
     * milliseconds, and HostsCache.getAlive treats the record as alive only while it is later than
     * System.currentTimeMillis().
     */
    private transient long expireTime;
    private transient List<InetAddress> localDnsCacheList;
    /**
     * Volatile so a value set on one thread is seen by readers on others; the setter replaces the
     * list as a whole.
     */
    private transient volatile long optimizeHostTime;
    private transient volatile List<IpInfo> optimizeMergeIpList;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public String getDomain() {
        return domain;
    }

    public long getTtl() {
        return ttl;
    }

    public List<String> getIpv4() {
        return ipv4;
    }

    public List<String> getIpv6() {
        return ipv6;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getDetail() {
        return detail;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setLocalDnsCacheList(List<InetAddress> localDnsCacheList) {
        this.localDnsCacheList = localDnsCacheList;
    }

    public long getOptimizeHostTime() {
        return optimizeHostTime;
    }

    public void setOptimizeHostTime(long optimizeHostTime) {
        this.optimizeHostTime = optimizeHostTime;
    }

    public List<IpInfo> getOptimizeMergeIpList() {
        return optimizeMergeIpList;
    }

    public void setOptimizeMergeIpList(List<IpInfo> optimizeMergeIpList) {
        this.optimizeMergeIpList = optimizeMergeIpList;
    }

    /**
     * One IP of a record as IPOptimize probed it: connectTime is the TCP connect time in ms.
     */
    public static class IpInfo {
        public final String ip;
        public final boolean isIpv4;
        /**
         * Volatile so that probe results set on one thread are visible to other threads reading
         * this IpInfo.
         */
        public volatile long connectTime;
        public volatile boolean connectSuccess;

        public IpInfo(String ip, boolean isIpv4) {
            this.ip = ip;
            this.isIpv4 = isIpv4;
        }

        public boolean isValid() {
            // Only an IP that connected and is not empty counts as valid.
            return connectSuccess && !TextUtils.isEmpty(ip);
        }

        @Override
        public String toString() {
            // An IP that connected in 35 ms prints as the IP followed by "(35ms)", and one that
            // failed prints as the IP followed by "(failed)".
            return ip + (connectSuccess ? "(" + connectTime + "ms)" : "(failed)");
        }
    }
}
