/*
 * Holds the per-request record that the send/receive manager opens when a request is ready, binds
 * to a connection when sending starts and finishes once; completed is the one-shot flag whose
 * compareAndSet decides which outcome is reported.
 */
package com.dianping.nvtunnelkit.tn;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 会话
 * 用于标志发送处理请求和接收回来的数据
 */
public class TNSession {

    /**
     * Client SessionID
     */
    public String id;

    /**
     * 请求
     */
    public TNRequest request;

    /**
     * 发送给服务端的字节数
     */
    public int sentBytes;

    /**
     * 开始时间
     */
    public long startTime;

    /**
     * 结束时间
     */
    public long endTime;

    /**
     * 是否完成
     */
    AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * 返回
     */
    public TNResponse resp;

    /**
     * 由哪条TCPTunnel发送出去
     */
    public TNTunnelConnection connection;

    /**
     * 发包时当前ip分数
     */
    public String scoreInfo;

    /**
     * 超时
     * @return 超时时长
     */
    public long timeout() {
        // With no request the timeout is a fixed 25 * 1000 = 25000; otherwise the request's
        // sessionTimeout is used unchanged.
        return request == null ? 25 * 1000L : request.sessionTimeout;
    }
}
