package com.meituan.android.httpdns;

/**
 * One resolved address of a host name.
 */
public class DnsRecord {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
