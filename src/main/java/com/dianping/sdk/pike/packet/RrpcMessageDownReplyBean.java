/*
 * RRPC variant of a pushed message: it has the same fields as MessageDownReplyBean plus a topic
 * number "tn" and a topic offset "to", and reports command 38.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RrpcMessageDownReplyBean extends MessageDownReplyBean {

    @Expose
    @SerializedName("tn")
    public int topicInt;

    @Expose
    @SerializedName("to")
    public int topicOffset;

    @Override
    public int command() {
        return Packet.CMD_RRPC_MESSAGE_DOWN_REPLY;
    }

}
