/*
 * Wraps a binary tunnel connection with per-connection load statistics and turns them into a
 * weight. The constructor routes socket callbacks into the base class's connect, readable and
 * closed notifications. Callers record in-flight requests, transfer rates and ack times.
 * connectionWeight combines these statistics with the fake RTT through a four-coefficient formula
 * and caches the result, which score() returns.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinaryConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.RecentAverage;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TNBaseConnection extends BinaryConnection {

    private static final String TAG = LogTagUtils.logTag("TNBaseConnection");

    /**
     * Atomic because increments and decrements may come from different request threads; it can go
     * negative if decrements outnumber increments.
     */
    private final AtomicInteger requestCount = new AtomicInteger(0);
    private final RecentAverage averageAckTime = new RecentAverage(10);
    private final RecentAverage averageRate = new RecentAverage(10);

    private double score;

    public TNBaseConnection(ConnectionConfig conf, SocketAddress address, SocketKitDelegate socket) {
        super(conf, address, socket);
        // Every socket event is forwarded to the base connection's notifications, so listeners
        // only see the base class's events.
        socket.setCallback(new SocketKitDelegate.Callback() {
            @Override
            public void onConnectSuccess(String connId) {
                setConnectionId(connId);
                sendConnectSuccess();
            }

            @Override
            public void onConnectFailed(Throwable e) {
                sendConnectFailed(e);
            }

            @Override
            public void onReadable(int readableCount) {
                sendDataReadable(readableCount);
            }

            @Override
            public void onEarlyDataAccepted(boolean accepted) {
                // Accepted early data counts as a successful connect; rejected early data closes
                // the connection rather than reporting a failure.
                if (accepted) {
                    sendConnectSuccess();
                } else {
                    sendConnectClosed();
                }
            }

            @Override
            public ConnectionConfig config() {
                return getConnectionConfig();
            }
        });
    }

    public void incrementRequestCount() {
        requestCount.incrementAndGet();
    }

    public void decrementRequestCount() {
        requestCount.decrementAndGet();
    }

    public void addAverageRate(int rate) {
        averageRate.add(rate);
    }

    public void addAckTime(int time) {
        averageAckTime.add(time);
    }

    public int requestCount() {
        return requestCount.get();
    }

    public int averageRate() {
        return averageRate.get();
    }

    public int averageAckTime(){
        return averageAckTime.get();
    }

    public RecentAverage.RttInfo getLatestAckRtt() throws Exception {
        return averageAckTime.getLatest();
    }

    @Override
    public double connectionWeight() {
        int[] weightConfig = getConnectionConfig().getConnectionWeight();

        // Any config that is missing or not exactly four coefficients falls back to a neutral
        // weight of 1.
        if (weightConfig == null || weightConfig.length != 4) {
            return 1;
        }

        // A negative fake RTT is replaced with 1.
        double fakeRtt = getFakeRtt() >= 0 ? getFakeRtt() : 1;

        // Each statistic passes through atan, so its term stays below its coefficient times pi/2.
        // With coefficients {1,1,1,1}, rate 0, fake RTT 1, ack time 0 and 0 requests, the score is
        // -atan(1) ≈ -0.785.
        score = weightConfig[0] * Math.atan(averageRate()) - weightConfig[1] * Math.atan(fakeRtt) - weightConfig[2] * Math.atan(averageAckTime()) - weightConfig[3] * Math.atan(requestCount());
        return score;
    }

    /**
     * Returns the value cached by the last connectionWeight call, or 0 before any call.
     */
    public double score() {
        return score;
    }

}
