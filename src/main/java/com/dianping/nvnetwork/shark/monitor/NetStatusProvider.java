/*
 * Process-wide holder of the last reported network status. Package code calls notifyNetStatus,
 * which stores the status and the wall-clock time of the change, then calls each registered
 * listener on the caller's thread. Public readers get the stored status and timestamp. The RTT and
 * throughput getters instead ask TNNetMonitor for its latest snapshot on every call and return 0
 * when it has none.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.support.annotation.NonNull;

import com.dianping.nvnetwork.NVGlobal;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetStatusProvider {

    /**
     * A copy-on-write set lets listeners register or unregister during a notification without
     * breaking the loop, and a listener added twice is kept only once.
     */
    private final Set<OnNetStatusListener> onNetStatusListeners = new CopyOnWriteArraySet<>();
    private volatile NetMonitorStatus currentStatus = NetMonitorStatus.GOOD;
    /**
     * Stays 0 until the first notifyNetStatus call, so 0 means no change has been reported yet.
     */
    private volatile long netStatusChangedTimeStamp;

    private static volatile NetStatusProvider instance;

    private NetStatusProvider() {
    }

    public static NetStatusProvider getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check stops two racing threads from each building an instance.
        if (instance == null) {
            synchronized (NetStatusProvider.class) {
                if (instance == null)
                    instance = new NetStatusProvider();
            }
        }
        return instance;
    }

    void notifyNetStatus(@NonNull NetMonitorStatus status) {
        // Status and time are two separate volatile writes, so a concurrent reader may briefly see
        // the new status with the previous timestamp.
        currentStatus = status;
        netStatusChangedTimeStamp = System.currentTimeMillis();
        for (OnNetStatusListener listener : onNetStatusListeners) {
            if (listener != null) {
                listener.onChange(status);
            }
        }
    }

    public long getStatusTimeStamp() {
        return netStatusChangedTimeStamp;
    }

    public NetMonitorStatus getCurrentStatus() {
        return currentStatus;
    }

    public void registerOnNetStatusListener(@NonNull OnNetStatusListener listener) {
        onNetStatusListeners.add(listener);
    }

    public void unregisterOnNetStatusListener(@NonNull OnNetStatusListener listener) {
        onNetStatusListeners.remove(listener);
    }

    public double getTcpRtt() {
        NetStatusData netData = TNNetMonitor.instance(NVGlobal.context()).getNetData();
        if (netData != null)
            return netData.getTcpRTT();
        return 0;
    }

    public double getHttpRtt() {
        NetStatusData netData = TNNetMonitor.instance(NVGlobal.context()).getNetData();
        if (netData != null)
            return netData.getHttpRTT();
        return 0;
    }

    public double getThroughPut() {
        NetStatusData netData = TNNetMonitor.instance(NVGlobal.context()).getNetData();
        if (netData != null)
            return netData.getDownStreamThroughput();
        return 0;
    }

}
