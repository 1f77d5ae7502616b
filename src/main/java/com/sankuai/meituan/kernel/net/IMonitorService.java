package com.sankuai.meituan.kernel.net;

import java.util.List;

/**
 * The request monitor that INetFactory.getMonitorService hands out.
 */
public interface IMonitorService {
    /**
     * Reports one request: its url, response code, connect and total time in ms, request and
     * response sizes, failure code, referer, the server ip (may be null) and the sample rate in
     * percent.
     */
    void pv(long startTime, String url, int responseCode, int tcpConn, int totalTime, int requestSize,
            int responseSize, int failedError, String referer, String ip, int sampleRate);

    /**
     * Reports the addresses a host name resolved to.
     */
    void uploadDNS(String host, List<String> ips);
}
