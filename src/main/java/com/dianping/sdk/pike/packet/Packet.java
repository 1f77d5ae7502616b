/*
 * Frames one bean as a protocol packet with a version, a request id, a command number and a data
 * string. The bean constructor builds an outgoing packet in one of two modes: text mode puts the
 * bean's JSON in data, while binary mode puts that JSON as bytes in variableHeader and the bean's
 * payload alongside it. The second constructor builds a packet from parts already split out of a
 * frame, rebuilding data from the header bytes. Only version, requestId, command and data carry
 * @Expose, under keys v, r, c and d.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Packet {

    /**
     * Both constructors write this value into version.
     */
    public static final int PACKET_VERSION = 1;

    /*
     * 注意：
     * 每次增加新指令，需要修改下面的常量
     */
    public static final int CMD_LB_SEND = 1;
    /**
     * Each reply code is its send code plus one, and every send code is odd: for example, LB is
     * 1→2, LOGIN is 5→6 and RRPC up is 39→40.
     */
    public static final int CMD_LB_REPLY = 2;

    public static final int CMD_LOGIN_SEND = 5;
    public static final int CMD_LOGIN_REPLY = 6;

    public static final int CMD_ADD_ALIAS_SEND = 7;
    public static final int CMD_ADD_ALIAS_REPLY = 8;
    public static final int CMD_LOGOUT_USER_ID_SEND = 9;
    public static final int CMD_LOGOUT_USER_ID_REPLY = 10;

    public static final int CMD_BIND_TAG_SEND = 11;
    public static final int CMD_BIND_TAG_REPLY = 12;

    public static final int CMD_MESSAGE_DOWN_SEND = 13;
    public static final int CMD_MESSAGE_DOWN_REPLY = 14;

    //消息上行
    public static final int CMD_MESSAGE_UP_SEND = 15;
    public static final int CMD_MESSAGE_UP_REPLY = 16;

    public static final int CMD_AGG_RELEASE_MESSAGE_SEND = 27;
    public static final int CMD_AGG_RELEASE_MESSAGE_REPLY = 28;
    public static final int CMD_AGG_FETCH_MESSAGES_SEND = 29;
    public static final int CMD_AGG_FETCH_MESSAGES_REPLY = 30;
    public static final int CMD_AGG_JOIN_SEND = 31;
    public static final int CMD_AGG_JOIN_REPLY = 32;

    /**
     * These codes are listed after 27–32, but every value in the list is still unique, so a new
     * pair needs numbers not yet used.
     */
    public static final int CMD_LOGOUT_BIZ_ID_SEND = 23;
    public static final int CMD_LOGOUT_BIZ_ID_REPLY = 24;
    public static final int CMD_LOGIN_USER_ID_SEND = 25;
    public static final int CMD_LOGIN_USER_ID_REPLY = 26;

    public static final int CMD_BIZ_LOGIN_SEND = 33;
    public static final int CMD_BIZ_LOGIN_REPLY = 34;
    public static final int CMD_SYNC_SEND = 35;
    public static final int CMD_SYNC_REPLY = 36;

    public static final int CMD_RRPC_MESSAGE_DOWN_SEND = 37;
    public static final int CMD_RRPC_MESSAGE_DOWN_REPLY = 38;
    public static final int CMD_RRPC_MESSAGE_UP_SEND = 39;
    public static final int CMD_RRPC_MESSAGE_UP_REPLY = 40;

    public byte[] buffer;

    @Expose
    @SerializedName("v")
    public final int version;

    @Expose
    @SerializedName("r")
    public final String requestId;

    @Expose
    @SerializedName("c")
    public final int command;

    /**
     * In binary mode this is always empty, and the bean JSON travels in variableHeader instead.
     */
    @Expose
    @SerializedName("d")
    public final String data;

    public byte[] payload;
    public byte[] variableHeader;
    public boolean binaryProtocolEnable = false;
    public BaseBean bean;

    public Packet(String requestId, BaseBean bean, boolean binaryProtocolEnable) {
        this.version = PACKET_VERSION;
        this.requestId = requestId;
        this.bean = bean;
        this.binaryProtocolEnable = binaryProtocolEnable;
        // A null bean gives command 0, which matches none of the CMD constants.
        command = bean != null ? this.bean.command() : 0;
        if (binaryProtocolEnable) {
            payload = bean != null ? bean.payload() : null;
            // The bytes use the platform default charset, which matches the decoding in the second
            // constructor.
            variableHeader = bean != null ? (bean.data()).getBytes() : null;
            data = "";
        } else {
            // In text mode, payload and variableHeader stay null.
            data = bean != null ? bean.data() : "";
        }
    }

    public Packet(int requestId, int command, byte[] variableHeader, byte[] payload) {
        this.version = PACKET_VERSION;
        // A positive id is turned into text, so 42 becomes "42", while 0 or a negative id becomes
        // "".
        this.requestId = requestId > 0 ? String.valueOf(requestId) : "";
        this.command = command;
        this.payload = payload;
        this.variableHeader = variableHeader;
        // The bean stays null here. A missing header gives an empty data string rather than null.
        this.data = variableHeader != null ? new String(this.variableHeader) : "";
    }

    @Override
    public String toString() {
        // Payload and header bytes are left out of this text.
        return "Packet{" +
                "version=" + version +
                ", command=" + command +
                ", data='" + data + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }

}
