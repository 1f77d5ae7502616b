/*
 * Holds one snapshot of network measurements (TCP and HTTP round-trip times, downstream
 * throughput, a time and a network id), tagged with a source flag naming what produced it.
 */
package com.dianping.nvnetwork.shark.monitor;

/**
 * 监测的数据
 */
class NetStatusData {

    /**
     * Each nonzero source is a distinct single bit (1, 2, 4, 8), so values can be combined with OR
     * and tested with AND; 0 means no known source.
     */
    static final int UNKNOWN_SOURCE = 0x00;
    static final int TCP_PING_SOURCE = 0x01;
    //此计算的数据是通过当前请求的时间和数据量来计算
    static final int REQUEST_DATA_SOURCE = 0x02;
    //此统计的数据是通过当前请求是成功或者超时
    static final int REQUEST_RESULT_SOURCE = 0x04;
    //此数据是通过网络变化来更新的
    static final int NET_CHANGED_SOURCE = 0x08;

    public double tcpRTT;

    public double httpRTT;

    public double downStreamThroughput;

    public long time;

    public int networkId;

    public int source;

    NetStatusData(int src) {
        source = src;
    }

    public double getTcpRTT() {
        return tcpRTT;
    }

    public double getHttpRTT() {
        return httpRTT;
    }

    public double getDownStreamThroughput() {
        return downStreamThroughput;
    }

    public int getSource() {
        return source;
    }
}
