/*
 * Plain data holder for one request sent over the tunnel. It carries identity, URL and method,
 * body bytes and headers, two timeouts, and flags for compression, encryption, transport and IPv6.
 * TNSession reads its id, headers, buffer and sessionTimeout.
 */
package com.dianping.nvnetwork;

import java.util.Map;

public class TNRequest {
    public byte type;
    public String id;
    public String url;
    public String method;
    public byte zip;
    public byte[] buffer;
    public Map<String, String> headers;
    public byte flag;
    public long timeout;
    public long sessionTimeout;
    public boolean isHttp;
    public boolean isPike;
    public boolean isBodyGzipEnable;
    public boolean supportIpV6;
    public boolean isQUIC;
    public boolean isNeedEncrypt;
    public boolean isEnable0Rtt;
    public boolean macFlag;

}
