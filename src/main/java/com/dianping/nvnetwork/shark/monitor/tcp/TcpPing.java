/*
 * Measures whether a host is reachable over TCP by timing a socket connect to one of its resolved
 * addresses. doPing resolves the options' address, picks the requested address index, and hands it
 * to getRTTByPing, which returns the connect time in milliseconds. Any failure, whether in
 * resolution or in the connect, is reported as unreachable with the error text "IOException". An
 * empty address string returns the result without setting reachability, cost or error.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpPing {

    public TcpPingResult doPing(@NonNull TcpPingOptions options, int addressIndex) {
        TcpPingResult tcpPingResult = new TcpPingResult();
        String ip;
        if (!TextUtils.isEmpty((ip = options.getAddressString()))) {
            try {
                InetAddress[] inetAddressArray = InetAddress.getAllByName(ip);
                if (inetAddressArray != null && inetAddressArray.length > 0) {
                    // An index outside the resolved list falls back to the first address, e.g.
                    // index 3 with two addresses uses index 0.
                    if (addressIndex < 0 || addressIndex >= inetAddressArray.length) {
                        addressIndex = 0;
                    }
                    long rrt = getRTTByPing(new InetSocketAddress(inetAddressArray[addressIndex], options.getPort()),
                            options.getTimeoutMillis());
                    tcpPingResult.setCostTime(rrt);
                    tcpPingResult.setReachable(true);
                } else {
                    tcpPingResult.setReachable(false);
                    tcpPingResult.setError("IOException");
                }
            } catch (Exception e) {
                tcpPingResult.setReachable(false);
                tcpPingResult.setError("IOException");
            }
        }
        return tcpPingResult;
    }

    private long getRTTByPing(@NonNull SocketAddress socketAddress,
                              @IntRange(from = 0) int timeoutInMillis) throws IOException {
        Socket socket = new Socket();
        long costTime;
        try {
            // Only the connect call is timed, so resolution cost is excluded; a connect from 1000
            // to 1042 ms gives 42.
            long connectTime = System.currentTimeMillis();
            socket.connect(socketAddress, timeoutInMillis);
            long endTime = System.currentTimeMillis();
            costTime = endTime - connectTime;
        } catch (Exception e) {
            // Every connect failure, timeout included, is rethrown as a bare IOException.
            throw new IOException();
        } finally {
            // The socket is closed on both the success and the failure path.
            socket.close();
        }
        return costTime;
    }
}
