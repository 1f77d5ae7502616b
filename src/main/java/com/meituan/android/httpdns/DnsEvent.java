/*
 * Collects what one name resolution found and how, in public fields filled in by the resolver, and
 * turns them into a map for reporting.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One DNS resolution, handed to IDnsListener.onNotify. The lookup running on a thread keeps its
 * event there, so the caller can read it afterwards with getDataFormCurrThread.
 */
public class DnsEvent {
    /**
     * Each thread holds at most one event, the last one set. It stays until replaced, so a read on
     * a thread that resolved nothing returns null or an earlier event.
     */
    private static final ThreadLocal<DnsEvent> CURRENT = new ThreadLocal<>();

    public final String host;
    /** "httpdns" or "localdns": where the returned addresses came from. */
    public String source;
    public String error;
    public String extraInfo;
    public boolean retry;
    public String dispatchIp;
    public List<String> ipv4;
    public List<String> ipv6;
    public String clientIP;
    public List<InetAddress> localDnsIpList;

    public DnsEvent(String host) {
        this.host = host;
    }

    /**
     * Both setters ignore a null event, so callers may pass the result of getDataFormCurrThread()
     * without checking it.
     */
    public static void setError(DnsEvent event, String error) {
        if (event != null) {
            event.error = error;
        }
    }

    public static void setExtraInfo(DnsEvent event, String extraInfo) {
        if (event != null) {
            event.extraInfo = extraInfo;
        }
    }

    static void setDataToCurrThread(DnsEvent event) {
        CURRENT.set(event);
    }

    public static DnsEvent getDataFormCurrThread() {
        return CURRENT.get();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("host", host);
        map.put("source", source);
        map.put("error", error);
        map.put("extraInfo", extraInfo);
        map.put("retry", retry);
        map.put("dispatchIp", dispatchIp);
        map.put("ipv4", ipv4);
        map.put("ipv6", ipv6);
        map.put("clientIP", clientIP);
        // The address list is reported as its string form; the other lists go into the map as they
        // are, null included.
        map.put("localDnsIpList", localDnsIpList == null ? null : String.valueOf(localDnsIpList));
        return map;
    }
}
