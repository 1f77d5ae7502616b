/*
 * Holds the settings for one TCP ping, with chainable setters that return this. The defaults are
 * port 80 and a 1000 ms connect timeout, and the address stays null until it is set.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

public class TcpPingOptions {
    private String addressString;
    private int timeoutMillis = 1000;
    private int port = 80;

    public TcpPingOptions() {
        // do nothing
    }

    public TcpPingOptions setAddressString(String address) {
        this.addressString = address;
        return this;
    }

    public TcpPingOptions setTimeoutMillis(int timeout) {
        this.timeoutMillis = timeout;
        return this;
    }

    public String getAddressString() {
        return addressString;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getPort() {
        return port;
    }

    public TcpPingOptions setPort(int port) {
        this.port = port;
        return this;
    }
}
