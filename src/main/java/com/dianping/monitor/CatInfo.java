/*
 * Mutable holder for one monitored request, covering command, ip, time, tunnel, network, status
 * code, sizes and an extra string, plus optional network-quality figures; samplingRate defaults to
 * 100.
 */
package com.dianping.monitor;

import android.support.annotation.Nullable;

public class CatInfo {

    public String command;
    public String ip;
    public long time;
    public int tunnel;
    public int network;
    public int samplingRate = 100;
    public int code;
    public String extra;

    public int responseTime;
    public int responseBytes;
    public int requestBytes;
    /**
     * May be null when no network-quality figures are attached.
     */
    @Nullable
    public NetStatus netStatus;

    public static class NetStatus {
        public int tcpRtt;
        public int httpRtt;
        public int throughput;
        public int networkQualityStatus;

        @Deprecated
        public int bandwidthDelayProduct;
    }


}
