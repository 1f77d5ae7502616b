/*
 * Resolves a host name through the platform resolver and returns all its addresses as a list; an
 * unknown host throws.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class SystemNameService {
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        InetAddress[] addresses = InetAddress.getAllByName(hostname);
        return Arrays.asList(addresses);
    }
}
