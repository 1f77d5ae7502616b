package com.dianping.sdk.pike.packet;

/**
 * Maps the reply to releasing a message into a stream, judged on the inherited status field.
 */
public class AggMessageReplyBean extends MessageBaseReplyBean {

    public static final int SUCCESS = 0;
    public static final int FAIL = -1;
    public static final int REPEAT_MESSAGE = 1;

    @Override
    public boolean isStatusOk() {
        // A repeated message counts as ok, so a duplicate release is not reported as a failure.
        return status == SUCCESS || status == REPEAT_MESSAGE;
    }

    @Override
    public boolean isNeedRetry() {
        return status == FAIL;
    }

    @Override
    public int command() {
        return Packet.CMD_AGG_RELEASE_MESSAGE_REPLY;
    }

}
