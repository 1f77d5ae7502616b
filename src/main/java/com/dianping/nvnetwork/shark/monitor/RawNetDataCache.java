/*
 * Keeps recent latency or throughput samples per network id, newest first and at most 16 per
 * network. Callers add samples with update and read a time-decayed average with getRecentValue.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.util.SparseArray;

import java.util.LinkedList;

/**
 * 缓存5s内的时延或者吞吐数据, 新插入的数据靠近链表headtip
 */
class RawNetDataCache {

    private SparseArray<LinkedList<RawNetDataCell>> list = new SparseArray<>(8);
    /**
     * Counts samples across all networks, not per list.
     */
    private int size;
    private static final int LIMIT_SIZE = 16;
    private static final int DURATION_5_SECONDS = 5;


    public void update(RawNetDataCell cell) {
        LinkedList<RawNetDataCell> networkList = list.get(cell.getNetworkId());
        if (networkList == null) {
            networkList = new LinkedList<>();
            list.put(cell.getNetworkId(), networkList);
        }
        // A full list drops its oldest sample before the new one goes in front, so the total stays
        // unchanged.
        if (networkList.size() >= LIMIT_SIZE) {
            networkList.removeLast();
            --size;
        }
        networkList.addFirst(cell);
        ++size;
    }

    // 按时间衰减加权平均，越新的数据权重越大
    public double getRecentValue(long now, int networkId) {
        double sumValue = 0;
        double weightSum = 0;
        LinkedList<RawNetDataCell> networkList = list.get(networkId);
        if (networkList == null || networkList.isEmpty())
            return 0;
        for (RawNetDataCell cell : networkList) {
            // Age is truncated to whole seconds, so 5999 ms counts as 5 and is still used. The
            // scan stops at the first cell older than 5 s or stamped after now, skipping every
            // cell behind it. Example: values 100 at 0 s and 40 at 2 s get weights 1 and 0.25, so
            // the result is 110 / 1.25 = 88.
            int offsetTime = (int) ((now - cell.getTime()) / 1000);
            if (offsetTime > DURATION_5_SECONDS || offsetTime < 0)
                break;
            double weight = 1 / Math.pow(2, offsetTime);
            weightSum += weight;
            sumValue += weight * cell.getValue();
        }
        if (weightSum == 0) {
            return 0;
        }
        return sumValue / weightSum;
    }


    public void clear() {
        list.clear();
        size = 0;
    }

    public int getSize() {
        return size;
    }
}
