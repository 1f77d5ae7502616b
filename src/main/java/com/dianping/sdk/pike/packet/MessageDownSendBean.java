/*
 * Acknowledgement sent back for a pushed message, identified by messageId and business id "b". Its
 * status is SUCCESS (1), FAIL (0) or CACHED (2).
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 消息推送
 */
public class MessageDownSendBean extends BaseSendBean {

    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int CACHED = 2;

    /**
     * 消息下推的唯一标识
     */
    @Expose
    @SerializedName("m")
    public String messageId;

    /**
     * 请求处理状态
     */
    @Expose
    @SerializedName("s")
    public int status;

    /**
     * 消息下推的业务id
     */
    @Expose
    @SerializedName("b")
    public String bzid;

    @Override
    public int command() {
        return Packet.CMD_MESSAGE_DOWN_SEND;
    }

    @Override
    public String monitorCommand() {
        // This is a fixed text label, separate from the numeric command 13 returned above.
        return "pike_ack_send";
    }

}
