package com.dianping.sdk.pike.message;

/**
 * Base for messages that carry a business id and a message id; both stay null until set.
 */
public abstract class PikeMessage {
    /**
     * 业务标识
     */
    private String bzId;

    /**
     * 消息ID
     */
    private String messageId;

    /**
     * getter method
     *
     * @see PikeMessage#bzId
     */
    public String getBzId() {
        return bzId;
    }

    /**
     * setter method
     *
     * @see PikeMessage#bzId
     */
    public void setBzId(String bzId) {
        this.bzId = bzId;
    }

    /**
     * getter method
     *
     * @see PikeMessage#messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * setter method
     *
     * @see PikeMessage#messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
