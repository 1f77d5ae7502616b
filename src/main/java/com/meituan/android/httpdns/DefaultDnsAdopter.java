/*
 * Decides per host whether to use httpDns: every host passes when the list is null or empty,
 * otherwise only listed hosts pass, and failures are ignored.
 */
package com.meituan.android.httpdns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  default logic: whether a domain use httpDns
 */

public class DefaultDnsAdopter implements DnsAdopter {

    private List<String> whiteList = new CopyOnWriteArrayList<>();

    public DefaultDnsAdopter(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    @Override
    public synchronized boolean useHttpDns(String host) {
        // With the list holding only a.com, a.com gives true and b.com gives false.
        return whiteList == null || whiteList.isEmpty() || whiteList.contains(host);
    }

    @Override
    public synchronized void httpDnsFail(String host, int errorNumber) {
        //default has no downgrade logic
    }
}
