/*
 * Carries one pushed message: its id, business id, sequence id, queue offset and timeout in
 * milliseconds, read from short JSON keys. The message body can also be replaced afterwards from a
 * separately delivered binary payload.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 消息推送
 */
public class MessageDownReplyBean extends BaseReplyBean {

    /**
     * 设置消息下推的超时时长，单位毫秒
     */
    @Expose
    @SerializedName("t")
    public long timeout;

    /**
     * 消息下推的唯一标识
     */
    @Expose
    @SerializedName("m")
    public String messageId;

    /**
     * 传输的消息，base64编码
     */
    @Expose
    @SerializedName("c")
    public byte[] message;

    /**
     * 投递的用户id
     */
    @Expose
    @SerializedName("s")
    public String sequenceId;

    /**
     * 消息下推的业务id
     */
    @Expose
    @SerializedName("b")
    public String bizId;

    /**
     * 标记本条消息在队列中的位移
     */
    @Expose
    @SerializedName("o")
    public long msgOffset;

    @Override
    public void updatePayload(byte[] payload) {
        // A null payload is ignored, so a body already filled in from JSON is kept.
        if (payload != null) {
            this.message = payload;
            // The body that was just set is also passed to setPayloadCache in the base class.
            this.setPayloadCache(this.message);
        }
    }

    @Override
    public int command() {
        return Packet.CMD_MESSAGE_DOWN_REPLY;
    }
}
