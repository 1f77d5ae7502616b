/*
 * Reply to an upstream message, judged by the status field inherited from MessageBaseReplyBean.
 */
package com.dianping.sdk.pike.packet;

public class MessageUpReplyBean extends MessageBaseReplyBean {

    /**
     * 缓存
     */
    public static final int CACHED = 2;
    /**
     * 成功
     */
    public static final int SUCCESS = 1;
    /**
     * 失败
     */
    public static final int FAIL = 0;

    @Override
    public boolean isStatusOk() {
        // CACHED (2) counts as ok as well as SUCCESS (1).
        return status == SUCCESS || status == CACHED;
    }

    @Override
    public boolean isNeedRetry() {
        // Only FAIL (0) asks for a retry. An unknown status such as 3 is neither ok nor retried.
        return status == FAIL;
    }

    @Override
    public int command() {
        return Packet.CMD_MESSAGE_UP_REPLY;
    }

}
