/*
 * Keeps a process-wide, thread-safe map from host name to the last IP address seen for it.
 * newHostIP fills the map as sockets connect, and getIP reads it back. getLocalIPList instead
 * resolves a name afresh and never touches the map.
 */
package com.sankuai.meituan.common.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostIPCenter {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HostIPCenter mInstance = null;

    public static HostIPCenter getInstance(){
        if( mInstance == null ){
            synchronized ( HostIPCenter.class ){
                if( mInstance == null ){
                    mInstance = new HostIPCenter();
                }
            }
        }
        return mInstance;
    }

    private static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }
    /**
     * A later address for the same host replaces the earlier one, so getIP gives the IP from the
     * most recent recorded connection.
     */
    private Map<String, String> hostIPMap = new ConcurrentHashMap<String, String>();

    private void addHostIP(String host, String ip) {
        if (isEmpty(host) || isEmpty(ip)) {
            return;
        }
        hostIPMap.put(host, ip);
    }

    /**
     * Unresolved addresses have no InetAddress and are skipped. getHostName may run a reverse
     * lookup when the address was built from an IP alone.
     */
    void newHostIP(SocketAddress socketAddress) {
        if (socketAddress instanceof InetSocketAddress) {
            InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
            if(inetSocketAddress.getAddress() != null){
                addHostIP(inetSocketAddress.getHostName(), inetSocketAddress.getAddress().getHostAddress());
            }
        }
    }

    public String getIP(String host) {
        if (isEmpty(host) || hostIPMap.containsKey(host) == false) {
            return null;
        }
        return hostIPMap.get(host);
    }

    /**
     * Returns null for an empty name or an unknown host. Otherwise it returns one text entry per
     * address the resolver gives back, doing a fresh lookup on every call.
     */
    public static List<String> getLocalIPList(String hostName){
        if (isEmpty(hostName)) {
            return null;
        }
        try {
            List<String> ips = new ArrayList<String>();
            InetAddress[] addresses = InetAddress.getAllByName(hostName);
            for( InetAddress address : addresses ){
                String ipString = address.getHostAddress();
                if( isEmpty(ipString) == false ){
                    ips.add(ipString);
                }

            }
            return ips;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
