/*
 * Passes page-view metrics and DNS results on to the IMonitorService of the shared INetFactory.
 * The monitor service is looked up once, when the holder class is initialised on the first
 * getInstance call. If the factory is null at that moment, every method stays a silent no-op from
 * then on. The pv3 overloads send a null ip, while the pv4 overloads send the given ip. Overloads
 * without a sampleRate argument use 100.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;

import java.util.List;

public class ApiMonitorService {
    /**
     * Static, and set only by the holder's initialiser. Because the constructor is private, an
     * instance exists only after getInstance, which means this field has already been resolved by
     * the time any method reads it.
     */
    private static IMonitorService monitorService = null;

    private ApiMonitorService() {
    }

    public static ApiMonitorService getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static ApiMonitorService instance;
        static {
            INetFactory netFactory = RetrofitCallFactorySingleton.getNetFactory();
            // With a null factory, monitorService stays null, but an instance is still created, so
            // callers never get null from getInstance.
            if (netFactory!=null) {
                monitorService = netFactory.getMonitorService();
            }
            instance = new ApiMonitorService();
        }
    }


    public void pv3(long startTime, String url, int responseCode, int tcpConn, int totalTime, int requestSize, int responseSize, int failedError, String referer) {
        if (monitorService!=null) {
            monitorService.pv(startTime, url, responseCode, tcpConn, totalTime, requestSize, responseSize, failedError, referer, null, 100);
        }
    }

    public void pv3(long startTime, String url, int responseCode, int tcpConn, int totalTime, int requestSize, int responseSize, int failedError, String referer, int sampleRate) {
        if (monitorService!=null) {
            monitorService.pv(startTime, url, responseCode, tcpConn, totalTime, requestSize, responseSize, failedError, referer, null, sampleRate);
        }
    }

    public void pv4(long startTime, String url, int responseCode, int tcpConn, int totalTime, int requestSize, int responseSize, int failedError, String referer, String ip) {
        if (monitorService!=null) {
            monitorService.pv(startTime, url, responseCode, tcpConn, totalTime, requestSize, responseSize, failedError, referer, ip, 100);
        }
    }

    public void pv4(long startTime, String url, int responseCode, int tcpConn, int totalTime, int requestSize, int responseSize, int failedError, String referer, String ip, int sampleRate) {
        if (monitorService!=null) {
            monitorService.pv(startTime, url, responseCode, tcpConn, totalTime, requestSize, responseSize, failedError, referer, ip, sampleRate);
        }
    }

    public void uploadDNS(String host, List<String> ips) {
        if (monitorService!=null) {
            monitorService.uploadDNS(host,ips);
        }
    }
}
