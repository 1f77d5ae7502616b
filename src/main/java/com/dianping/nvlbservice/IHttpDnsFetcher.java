/*
 * Abstract settings source for HTTP DNS: an enable switch, a source host, and a refresh interval
 * in milliseconds.
 */
package com.dianping.nvlbservice;

public abstract class IHttpDnsFetcher {


    /**
     * 获取是否需要开启httpdns改造的“开关”（一般可以用于当出问题的时候可以终端降级能力使用）
     *
     * @return 是否改造开启意味着可以使用httpdns
     */
    public abstract boolean enable();

    public abstract String getSourceHost();

    public abstract int getHttpDnsRefreshIntervalMS();
}
