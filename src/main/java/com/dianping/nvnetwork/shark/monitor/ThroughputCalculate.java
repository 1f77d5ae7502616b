package com.dianping.nvnetwork.shark.monitor;

import android.net.TrafficStats;
import android.support.annotation.NonNull;

import com.dianping.nvnetwork.shark.SharkUtils;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvtunnelkit.utils.SocketTrafficStatistics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Throughput calculation when Shark transfers data,here we use common method to calculate throughput.
 * <p>
 * General:
 * Actively streaming -- enough requests in progress to start a window.
 * bytes received -- Using {@link #readBytesSize()} to get bytes received
 * time elapsed -- Measures the time(ms) elapsed between the window start and a request completion
 */
final class ThroughputCalculate {
    /** Retain up to MAX_REQUEST_LIST_SIZE connection requests in requestsList */
    private static final int MAX_REQUEST_LIST_SIZE = 128;

    /**
     * Default minimum received size for throughput calculation
     * If received size is lower than this value,throughput window calculation will be discard
     */
    static final int DEFAULT_MIN_RECEIVED_BYTES = 8000;

    /**
     * We need at least two requests In Flight to start a window calculation,otherwise no possibility
     * for us in measuring the bandwidth between two payload chunks of a single request.
     */
    static final int DEFAULT_MIN_REQUEST_SIZE_WINDOW_START = 2;
    /**
     * Empirical values that allow us to take as many samples as possible
     * {@link #restoreRequestWindowStartSize()} minRequestSizeWindowStart will restore when finish window
     * calculate or abort window.
     */
    private static final int MAX_REQUEST_SIZE_WINDOW_START = 5;

    /** Request In Flight handing for {@link #MIN_HANDING_REQUEST_TIME} will be marked complete. */
    private static final int MIN_HANDING_REQUEST_TIME = 3 * 1000;

    /**
     * requestsList will trim {@link #MIN_HANDING_REQUEST_TIME } request every
     * {@link #MIN_ADJUST_TIME_INTERNAL_MS} when we notify request complete.
     */
    private static final int MIN_ADJUST_TIME_INTERNAL_MS = (int) (MIN_HANDING_REQUEST_TIME * 0.5);

    /** The requests in flight */
    private List<InternalRequest> requestsList = new LinkedList<InternalRequest>();

    /** minRequestSizeWindowStart comes from {@link NetMonitorConfig }, clamped to 1..5 */
    private int minRequestSizeWindowStart = getMinRequestWindowStartSize();
    private long lastAdjustRequestsListTime;
    private long lastConnectionChangTime;
    private long windowStartTime;
    private long byteReceivedAtWindowStart;


    private static long currentTimeMillis() {
        return SharkUtils.timestamp();
    }

    /**
     * A connection that completed before the last network change belongs to the old network: the
     * window is reset and the request is not tracked.
     */
    void notifyStartTransaction(@NonNull String requestId, long connectCompleteTime) {
        if (connectCompleteTime < lastConnectionChangTime) {
            finishThroughputWindowCalculate();
            return;
        }
        InternalRequest internalRequest = new InternalRequest(requestId);

        removeHandingRequests(internalRequest);

        // Equality is by id only, so a repeated start for a tracked id neither adds a duplicate
        // nor refreshes its time.
        if (!requestsList.contains(internalRequest)) {
            requestsList.add(internalRequest);
            internalRequest.timeMS = currentTimeMillis();
            adjustRequestsListSize();
        }

        maybeStartThroughputWindowCalculate();
    }

    void notifyBytesRead(@NonNull String requestId) {
        InternalRequest internalRequest = new InternalRequest(requestId);
        removeHandingRequests(internalRequest);

        // Remove-then-add moves the request to the tail and refreshes its time so the stale sweep
        // keeps it; untracked ids are ignored.
        if (requestsList.remove(internalRequest)) {
            requestsList.add(internalRequest);
            internalRequest.timeMS = currentTimeMillis();
        }
    }

    void notifyRequestCompleted(@NonNull String requestId) {
        InternalRequest internalRequest = new InternalRequest(requestId);

        removeHandingRequests(internalRequest);

        // Measured before the completing request is removed, so it still counts toward the
        // in-flight minimum.
        double downstreamKbps = calculateThroughput();

        if (downstreamKbps > 0) {
            NetDataProcess.getInstance().updateDownStreamThroughPut(downstreamKbps);
            Log.d("ThroughputCalculate", "downstreamKbps = " + downstreamKbps + " Kbps");

            // A sample closes the window and may reopen it at the current time and byte count, so
            // consecutive samples never overlap.
            finishThroughputWindowCalculate();
            maybeStartThroughputWindowCalculate();
        }

        if (requestsList.remove(internalRequest)) {
            if (requestsList.size() < minRequestSizeWindowStart) {
                finishThroughputWindowCalculate();
            }
        } else {
            // Unknown id (never tracked or already swept): only try to open a window.
            maybeStartThroughputWindowCalculate();
        }
    }

    public void onConnectionTypeChanged() {
        requestsList.clear();
        finishThroughputWindowCalculate();
        // Later starts whose connection completed before this time are rejected in
        // notifyStartTransaction.
        lastConnectionChangTime = currentTimeMillis();
    }

    private void removeHandingRequests(@NonNull InternalRequest requestHandingNow) {
        int resultCount = 0;
        long timeNowMillis = currentTimeMillis();

        int trackedIndex = requestsList.indexOf(requestHandingNow);
        if (trackedIndex >= 0) {
            long elapsedRequestDurationMS = timeNowMillis - requestsList.get(trackedIndex).timeMS;
            if (elapsedRequestDurationMS > MIN_HANDING_REQUEST_TIME) {
                requestsList.remove(requestHandingNow);
                ++resultCount;
            }
        }

        // Many payload chunks have been received since we last checked,
        // remove the requests that appear to be stale
        if (timeNowMillis - lastAdjustRequestsListTime > MIN_ADJUST_TIME_INTERNAL_MS
                && !requestsList.isEmpty()) {
            // The sweep runs at most once per 1500 ms (half of the 3000 ms stale limit).
            lastAdjustRequestsListTime = currentTimeMillis();
            // Collected first and removed afterwards, because removing inside the for-each loop
            // would throw ConcurrentModificationException.
            List<InternalRequest> removeRequestList = new ArrayList<>(2);

            for (InternalRequest internalRequest : requestsList) {
                if (internalRequest != null) {
                    long elapsedRequestDurationMS = timeNowMillis - internalRequest.timeMS;
                    if (elapsedRequestDurationMS > MIN_HANDING_REQUEST_TIME) {
                        removeRequestList.add(internalRequest);
                        ++resultCount;
                    }
                }
            }
            requestsList.removeAll(removeRequestList);
        }

        // Stale requests were dropped, so the current window is no longer valid.
        if (resultCount > 0) {
            finishThroughputWindowCalculate();
        }
    }

    /**
     * Returns Kbps, or 0 when no sample is taken. Bytes * 8 / ms is kilobits per second: 80,000
     * bytes over 400 ms gives 640,000 / 400 = 1600 Kbps.
     */
    private double calculateThroughput() {
        if (windowStartTime <= 0) {
            return 0;
        }

        if (requestsList.size() < minRequestSizeWindowStart) {
            return 0;
        }

        long windowElapsedTimeMS = currentTimeMillis() - windowStartTime;
        if (windowElapsedTimeMS <= 0) {
            return 0;
        }

        // The counter is cumulative, so only the delta since the window opened is used.
        long bytesReceived = readBytesSize() - byteReceivedAtWindowStart;
        Log.d("ThroughputCalculate", "bytesReceived = " + bytesReceived);

        if (bytesReceived < getMinReceivedBytes()) {
            return 0;
        }

        double receiveKBytes = bytesReceived * 8 * 1.0 / windowElapsedTimeMS;
        // A rate under 1.5 Kbps drops every tracked request and the window instead of reporting
        // it.
        if (receiveKBytes < 1.5) {
            requestsList.clear();
            finishThroughputWindowCalculate();
        } else {
            return Math.ceil(receiveKBytes);
        }
        return 0;
    }

    /**
     * Adjust requestsList to a reasonable size.
     */
    private void adjustRequestsListSize() {
        // Past 128 entries the whole list is dropped, not trimmed, and the window reset.
        if (requestsList.size() > MAX_REQUEST_LIST_SIZE) {
            requestsList.clear();
            finishThroughputWindowCalculate();
        }
    }

    private void finishThroughputWindowCalculate() {
        // windowStartTime 0 means no window is open; calculateThroughput and
        // maybeStartThroughputWindowCalculate test for it.
        windowStartTime = 0;
        byteReceivedAtWindowStart = 0;
        restoreRequestWindowStartSize();
    }

    private void maybeStartThroughputWindowCalculate() {
        // While a window is open the threshold rises to the in-flight count, capped at 5, so a
        // later drop below that peak closes the window in notifyRequestCompleted.
        if (windowStartTime > 0) {
            adjustRequestWindowStartSize();
            return;
        }

        if (requestsList.size() < minRequestSizeWindowStart) {
            return;
        }

        windowStartTime = currentTimeMillis();
        byteReceivedAtWindowStart = readBytesSize();
    }

    private void adjustRequestWindowStartSize() {
        minRequestSizeWindowStart = Math.max(minRequestSizeWindowStart, requestsList.size());
        minRequestSizeWindowStart = Math.min(minRequestSizeWindowStart, MAX_REQUEST_SIZE_WINDOW_START);
    }

    private void restoreRequestWindowStartSize() {
        int minRequestWindowStart = getMinRequestWindowStartSize();
        // The configured value is restored only when fewer requests remain; otherwise the raised
        // threshold stays.
        if (requestsList.size() < minRequestWindowStart) {
            minRequestSizeWindowStart = minRequestWindowStart;
        }
    }

    private int getMinRequestWindowStartSize() {
        // DEFAULT_MIN_REQUEST_SIZE_WINDOW_START / 2 is 1, so the config is clamped to 1..5: 0
        // becomes 1, 8 becomes 5.
        return Math.min(Math.max(NetMonitorConfig.instance().getMinCalculateThroughputRequestSize(),
                DEFAULT_MIN_REQUEST_SIZE_WINDOW_START / 2), MAX_REQUEST_SIZE_WINDOW_START);
    }

    private int getMinReceivedBytes() {
        return NetMonitorConfig.instance().getMinCalculateThroughputReceiveBytesForWindow();
    }

    private long readBytesSize() {
        long readBytesSize;
        try {
            // getUidRxBytes returns TrafficStats.UNSUPPORTED (-1) where per-uid stats are
            // unavailable; that, zero, or any throwable falls back to the socket counter.
            readBytesSize = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            if (readBytesSize <= 0) {
                readBytesSize = SocketTrafficStatistics.getReadBytesSize();
            }

        } catch (Throwable error) {
            readBytesSize = SocketTrafficStatistics.getReadBytesSize();
        }
        return readBytesSize;
    }

    /**
     * Equality and hash use only the id, so list lookups with a fresh instance find the tracked
     * entry; the constructor stamps the current time.
     */
    static class InternalRequest {
        public String id;
        public long timeMS;

        public InternalRequest(@NonNull String requestId) {
            id = requestId;
            timeMS = currentTimeMillis();
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj instanceof InternalRequest) {
                return id.equals(((InternalRequest) obj).id);
            }

            return false;
        }
    }
}
