/*
 * Collects passive network samples (TCP RTT, HTTP RTT, throughput) into small rolling windows and
 * judges the network good or bad. Each update is queued onto the single monitor thread, which
 * appends to the matching window and sets that sample type's bit in a counter. Once all three bits
 * are set and monitoring is enabled, the window averages are compared with the weak lines, the
 * listener hears BAD or GOOD, and the counter is reset.
 */
package com.dianping.nvnetwork.shark.monitor;

import java.util.concurrent.LinkedBlockingDeque;

public class DataSource {

    /**
     * Bit flags that updatePassiveData ORs into passiveCounter; the first three together make 7.
     */
    interface NetMonitorPassiveType {
        int NetMonitorPassiveTcpRtt = 0x1; //00000001
        int NetMonitorPassiveHttpRtt = 0x2; //00000010
        int NetMonitorPassiveThroughPut = 0x4; //00000100
        int NetMonitorPassiveBandWidthDelayProduct = 0x8;
    }

    private double tcpRttWeakLine;
    private double httpRttWeakLine;
    private double throughPutWeakLine;
    private OnNetStatusListener onNetStatusListener;

    /**
     * Bits for the sample types seen since the last check; set to 0 when a check runs.
     */
    private int passiveCounter;

    /**
     * Window size for the RTT windows; throughput keeps twice as many samples (8).
     */
    private final static int NetMonitorAverageLimit = 4;

    private LinkedBlockingLimitQueue tcpRttQueue = new LinkedBlockingLimitQueue(NetMonitorAverageLimit);
    private LinkedBlockingLimitQueue httpRttQueue = new LinkedBlockingLimitQueue(NetMonitorAverageLimit);
    private LinkedBlockingLimitQueue throughPutQueue = new LinkedBlockingLimitQueue(NetMonitorAverageLimit * 2);
    private LinkedBlockingLimitQueue bandWidthDelayQueue = new LinkedBlockingLimitQueue(NetMonitorAverageLimit);


    public DataSource(double aTcpRttWeakLine, double aHttpRttWeakLine, double aThroughPutWeakLine, OnNetStatusListener onNetStatusListener) {
        tcpRttWeakLine = aTcpRttWeakLine;
        httpRttWeakLine = aHttpRttWeakLine;
        throughPutWeakLine = aThroughPutWeakLine;

        this.onNetStatusListener = onNetStatusListener;
    }


    public void updateTcpRtt(final double data) {
        updatePassiveData(NetMonitorPassiveType.NetMonitorPassiveTcpRtt, data);
    }


    public void updateHttpRtt(final double data) {
        updatePassiveData(NetMonitorPassiveType.NetMonitorPassiveHttpRtt, data);
    }


    public void updateThroughPut(final double data) {
        updatePassiveData(NetMonitorPassiveType.NetMonitorPassiveThroughPut, data);
    }

    /**
     * Does nothing, so the band-width-delay window stays empty and its average reads 0.
     */
    public void updateBandWidthDelay(final double data){
        //TODO 加bandWidthDelay 带宽 * 时延的参数支持
    }

    private void updatePassiveData(final int type, final double value) {

        // All updates run on the one monitor thread, so offers and counter changes happen in
        // submission order without a lock.
        MonitorExecutor.instance().exec(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case NetMonitorPassiveType.NetMonitorPassiveTcpRtt:
                        tcpRttQueue.offer(value);
                        break;
                    case NetMonitorPassiveType.NetMonitorPassiveHttpRtt:
                        httpRttQueue.offer(value);
                        break;
                    case NetMonitorPassiveType.NetMonitorPassiveThroughPut:
                        throughPutQueue.offer(value);
                        break;
                    case NetMonitorPassiveType.NetMonitorPassiveBandWidthDelayProduct:
                        bandWidthDelayQueue.offer(value);
                        break;
                }

                // 7 = 1 + 2 + 4
                passiveCounter = passiveCounter | type;
                //第一位1 、 第二位1 、第三位1 =  7
                if (NetMonitorConfig.instance().getNetMonitorAndroidEnable()) {
                    // The bits are set even while monitoring is disabled, so once it is enabled
                    // the next sample can trigger a check at once if all three types were already
                    // seen.
                    checkPassiveData();
                }
            }
        });

    }

    private void checkPassiveData() {
        // 7 = 1 + 2 + 4
        if ((passiveCounter & 7) != 7) {
            return;
        }

        passiveCounter = 0;

        int signal = 0;


        // Each metric beyond its weak line adds one vote: RTT votes when its average is higher
        // than the line.
        if (tcpRttQueue.getAverageValue() > tcpRttWeakLine) {
            signal = signal + 1;
        }


        if (httpRttQueue.getAverageValue() > httpRttWeakLine) {
            signal = signal + 1;
        }

        if (throughPutQueue.getAverageValue() > 0 && throughPutQueue.getAverageValue() < throughPutWeakLine) {
            signal = signal + 1;
        }

        // Two or more of three votes means BAD, e.g. TCP RTT over its line plus throughput 3000
        // under 5120; the listener is called on every check, even if the status has not changed.
        if (signal >= 2) {
            onNetStatusListener.onChange(NetMonitorStatus.BAD);
        } else {
            onNetStatusListener.onChange(NetMonitorStatus.GOOD);
        }
    }

    public double getTcpRttAverage() {
        return tcpRttQueue.getAverageValue();
    }

    public double getHttpRttAverage() {
        return httpRttQueue.getAverageValue();
    }

    public double getThroughPutAverage() {
        return throughPutQueue.getAverageValue();
    }

    @Deprecated
    public double getBandWidthDelayAverage() {
        return bandWidthDelayQueue.getAverageValue();
    }

    /**
     * Deque with a size cap that keeps a running sum, so the average needs no pass over the items.
     */
    static class LinkedBlockingLimitQueue extends LinkedBlockingDeque<Double> {

        private final int limit;

        private double total;

        public LinkedBlockingLimitQueue(int limit) {
            this.limit = limit;
        }

        @Override
        public boolean offer(Double aDouble) {
            // At the cap, the oldest value is removed and subtracted first: limit 4 holding
            // 1,2,3,4 (total 10) and offered 5 drops 1, leaving total 14 and average 3.5.
            if (size() == limit) {
                total = total - poll();
            }
            // The sum grows only when the add succeeds.
            if (super.offer(aDouble)) {
                total = total + aDouble;
                return true;
            }
            return false;
        }

        public double getAverageValue() {
            int size = size();
            // An empty window averages 0 instead of dividing by zero.
            if (size > 0) {
                return total / size;
            }
            return 0;
        }
    }
}
