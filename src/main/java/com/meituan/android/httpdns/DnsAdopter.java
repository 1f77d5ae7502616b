package com.meituan.android.httpdns;

/**
 * Decides per host whether HttpDns is used, and hears of HttpDns failures.
 */
public interface DnsAdopter {

    boolean useHttpDns(String host);

    void httpDnsFail(String host, int errorNumber);
}
