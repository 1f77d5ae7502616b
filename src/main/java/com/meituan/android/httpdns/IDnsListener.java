/*
 * Callback contract through which a DNS resolution event is delivered to listeners.
 */
package com.meituan.android.httpdns;

public interface IDnsListener {

    public static final String SERVICE_NAME = "DnsListener";

    /**
     * @param dnsEvent DNS解析事件
     */
    void onNotify(DnsEvent dnsEvent);
}
