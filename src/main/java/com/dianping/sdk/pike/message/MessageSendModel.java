/*
 * Holds the send limits for messages, seeded from PikeCoreConfig defaults. Each setter ignores
 * out-of-range input and keeps the previous value. The window is capped at the send queue size,
 * and the pending queue gets whatever the window leaves free.
 */
package com.dianping.sdk.pike.message;

import com.dianping.sdk.pike.PikeCoreConfig;

public class MessageSendModel {
    private int sendQueueSize = PikeCoreConfig.sMaxSendQueueSize;
    private int windowSize = PikeCoreConfig.sMessageWindowSize;
    private int retryCount = PikeCoreConfig.sMaxRetryCount;
    private long sendTimeout = PikeCoreConfig.sClientTimeout;

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        if (windowSize > 0) {
            // With a queue size of 100, a request of 150 stores 100 and leaves a pending size of
            // 0.
            this.windowSize = windowSize >= sendQueueSize ? sendQueueSize : windowSize;
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        // Zero is accepted here, unlike the window size and timeout setters.
        if (retryCount >= 0) {
            this.retryCount = retryCount;
        }
    }

    public long getSendTimeout() {
        return sendTimeout;
    }

    public void setSendTimeout(long timeout) {
        if (timeout > 0) {
            sendTimeout = timeout;
        }
    }

    public int getPendingQueueSize() {
        return sendQueueSize - windowSize;
    }
}
