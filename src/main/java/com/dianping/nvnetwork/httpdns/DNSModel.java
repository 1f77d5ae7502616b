/*
 * Holds one HTTP-DNS answer: a host, its IP address strings and an interval, stored by reference
 * through plain accessors.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;

import java.util.List;

public class DNSModel {

    private String host;//域名
    private List<String> ips;//域名对应的ip地址列表
    private long intervalTime;//域名对应的更新时间

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Valid only with a non-empty host and a non-null, non-empty IP list; the interval is never
     * checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(host) && isIPValid();
    }

    private boolean isIPValid() {
        return ips != null && !ips.isEmpty();
    }

    public void setIp(List<String> ip) {
        this.ips = ip;
    }

    public List<String> getIp() {
        return ips;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

}
