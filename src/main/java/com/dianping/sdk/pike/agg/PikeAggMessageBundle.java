/*
 * Carries one batch of received aggregated messages to a Receiver, together with the aggregation's
 * latest message id and timestamp, the next polling timeout, receive counters and a report
 * interval. All fields are public and mutable. The constructor only creates an empty message list
 * and an empty log buffer.
 */
package com.dianping.sdk.pike.agg;

import java.util.ArrayList;
import java.util.List;

/**
 * 向业务方提供一次接收到的聚合消息及相关信息
 */
public class PikeAggMessageBundle {

    public interface Receiver {

        /**
         * @param bundle 接收到的聚合消息数据
         */
        void onAggMessageBundleReceived(PikeAggMessageBundle bundle);
    }

    public String bizId;

    public String aggId;

    //聚合维度的最新消息 id
    public String latestMessageId;

    //聚合维度的最新时间戳
    public long latestTimestamp;

    //下次轮询的超时时间
    public long nextPollingTimeout;

    //上次接收到的消息数和有效消息数
    public int lastReceiveCount;
    public int lastReceiveValidCount;

    //上报间隔
    public int reportInterval;

    public List<PikeAggRecvMessage> messages;

    /**
     * Zeros both counters together so that a following count starts from a clean state.
     */
    public void resetReceiveCount() {
        lastReceiveValidCount = 0;
        lastReceiveCount = 0;
    }

    public StringBuilder logInfo;

    public PikeAggMessageBundle() {
        messages = new ArrayList<>();
        logInfo = new StringBuilder();
    }
}
