/*
 * Keeps the last recentCount samples, newest first, with a running sum, so the average comes out
 * without rescanning the list.
 */
package com.dianping.nvtunnelkit.core;

import java.util.LinkedList;

/**
 * 统计过去数据在一定范围内的平均值，使用{@link RttInfo}描述, 主要用于RTT的计算
 */
public class RecentAverage {

    private int mRecentCount;
    private int mAll = 0;
    private int mCount = 0;
    private LinkedList<RttInfo> mList;

    public RecentAverage(int recentCount) {
        if (recentCount == 0) {
            throw new IllegalArgumentException("recent count must be > 0");
        }
        mRecentCount = recentCount;
        mList = new LinkedList<>();
    }

    public synchronized void add(int elapse) {
        mCount++;
        mAll += elapse;
        // Past the window the oldest sample leaves the sum: with recentCount 3 and samples 10, 20,
        // 30, 40, the sum becomes 90 and get returns 30.
        if (mCount > mRecentCount) {
            mCount--;
            RttInfo removed = mList.removeLast();
            mAll -= removed.elapse;
        }
        mList.addFirst(new RttInfo(elapse, System.currentTimeMillis()));
    }

    public int get() {
        int count = mCount;
        // Integer division truncates, and an empty window gives 0.
        return count == 0 ? 0 : mAll / count;
    }

    public synchronized RttInfo getLatest() {
        if (mList.isEmpty()) {
            return null;
        }
        return mList.get(0);
    }

    public static class RttInfo {
        public int elapse;
        public long timeStamp;

        RttInfo(int elapse, long timeStamp) {
            this.elapse = elapse;
            this.timeStamp = timeStamp;
        }
    }
}
