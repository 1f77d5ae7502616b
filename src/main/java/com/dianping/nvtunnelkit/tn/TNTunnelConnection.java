/*
 * Tracks load and health for one TN tunnel connection and turns them into a weight for choosing
 * among connections. handleWriteStart raises an in-flight counter and handleReadCompleted lowers
 * it while sampling throughput. startAckTimeout schedules a delayed check, and handleAckReceived
 * records the ack latency, cancels that check and clears the timeout streak. When the check fires
 * enough times in a row, the connection is handed to the Callback for isolation.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.core.RecentAverage;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.ext.Monitor;
import com.dianping.nvtunnelkit.kit.TunnelKitConnection;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.NetworkUtils;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 适配TNTunnel使用的Connection
 */
public class TNTunnelConnection extends TunnelKitConnection {

    private static final String TAG = LogTagUtils.logTag("TNTunnelConnection");

    /**
     * Runs once the ack hold time passes without handleAckReceived cancelling it, adding one to
     * the streak. With a configured limit of 3, the third consecutive run resets the streak, asks
     * the callback to isolate this connection and reports an ack_timeout event.
     */
    private Runnable mAckTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            String ip = getAddressIp();

            // Logged before the increment, so this shows the count before the current timeout.
            Logger.shark(TAG, "conn ack timeout, ip: " + ip + ", times: " + mAckTimeoutTimes.get());

            mAckTimeoutTimes.incrementAndGet();

            DebugManager.getInstance().log(DebugManager.LOG_TAG_CONNECTION_ACK_TIMEOUT, "ack timeout, ip: " + ip + ", times: " + mAckTimeoutTimes.get());

            ConnectionConfig config = getConnectionConfig();
            if (mAckTimeoutTimes.get() >= config.getAckTimeoutTimes()) {
                DebugManager.getInstance().log(DebugManager.LOG_TAG_CONNECTION_ACK_TIMEOUT, "conn ack timeout count reached, ip: " + ip + ", do isolateConnection.");

                mAckTimeoutTimes.set(0);
                // The callback is only set by startAckTimeout; without one the streak still resets
                // but nothing is isolated.
                if (mCallback != null) {
                    mCallback.isolateConnection(TNTunnelConnection.this);
                }

                Monitor.getInstance().pv3(0, "ack_timeout", NetworkUtils.getNetworkType(), 1, TNUtils.ipHash(ip), 0, 0, 200, ip, 1);
            }
        }
    };

    public interface Callback {
        void isolateConnection(TNTunnelConnection conn);
    }

    private final AtomicInteger mRequestCount = new AtomicInteger(0);

    private final RecentAverage mAverageAckTime = new RecentAverage(10);


    private final RecentAverage mAverageRate = new RecentAverage(10);

    /**
     * 当超时次数达到配置次数时，认为该连接不可用，隔离掉。
     */
    private final AtomicInteger mAckTimeoutTimes = new AtomicInteger(0);

    private Callback mCallback;

    private double mScore;

    public TNTunnelConnection(ConnectionConfig config, SocketAddress address) {
        super(config, address);

        setRPackageDecode(new TNPackageDecode(this));
    }

    public void handleWriteStart(TNSession session) {
        // 请求计数
        mRequestCount.incrementAndGet();
    }

    /**
     * A later call replaces the callback used when the check fires. The delay comes from TNUtils
     * by network type.
     */
    public void startAckTimeout(Callback callback) {
        this.mCallback = callback;

        // 执行延时任务
        ExecutorTask.getInstance().schedule(mAckTimeoutRunnable, TNUtils.getConnectionAckTimeHold(this));
    }

    /**
     * Latency is TNUtils.timestamp() minus the session's startTime. Any ack clears the streak, so
     * only consecutive timeouts lead to isolation.
     */
    public void handleAckReceived(TNSession session) {

        // 计算ACK时间
        mAverageAckTime.add((int) (TNUtils.timestamp() - session.startTime));

        // 取消Ack超时任务
        cancelAckTimeout();

        mAckTimeoutTimes.set(0);
    }

    public void cancelAckTimeout() {
        ExecutorTask.getInstance().unschedule(mAckTimeoutRunnable);
    }

    /**
     * The counter drops even for a null session. Throughput is sampled only for a response with a
     * positive status code and a body.
     */
    public void handleReadCompleted(TNSession session) {

        // 请求计数
        mRequestCount.decrementAndGet();

        // 计算请求速率
        if (session != null
                && session.resp != null
                && session.resp.statusCode > 0
                && session.resp.body != null) {

            int responseSize = (session.resp.body.length + (session.resp.headers == null ? 0 : session.resp.headers.toString().length()));

            long delta = session.endTime - session.startTime;

            if (delta > 0) {
                // Integer division: 500 sent bytes plus 1500 response bytes over a delta of 100
                // gives a sample of 20.
                mAverageRate.add((int) ((session.sentBytes + responseSize) / delta));
            }
        }
    }

    protected int requestCount() {
        return mRequestCount.get();
    }

    protected int averageRate() {
        return mAverageRate.get();
    }

    protected int averageAckTime() {
        return mAverageAckTime.get();
    }

    /**
     * Without a four-element weight array every connection gets 1. Each metric goes through atan,
     * which caps its term below weight times pi/2, so no single huge value dominates. Rate adds to
     * the score; RTT, ack time and in-flight count subtract. A negative fake RTT counts as 1,
     * about 0.785 after atan.
     */
    @Override
    public double connectionWeight() {

        int[] weight = getConnectionConfig().getConnectionWeight();
        if (weight == null || weight.length != 4) return 1;

        mScore = weight[0] * Math.atan(averageRate())
                - weight[1] * Math.atan(getFakeRtt() >= 0 ? getFakeRtt() : 1)
                - weight[2] * Math.atan(averageAckTime())
                - weight[3] * Math.atan(requestCount());

        return mScore;
    }

    public double score() {
        return mScore;
    }
}
