/*
 * Packet that adds or removes an alias for a business id; its three @Expose fields go out under
 * the short JSON keys b, al and o.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddAliasSendBean extends BaseSendBean {

    @Expose
    @SerializedName("b")
    public String bizId;

    @Expose
    @SerializedName("al")
    public String alias;

    /**
     * 0 添加，其他为删除
     */
    @Expose
    @SerializedName("o")
    public int opType;

    @Override
    public int command() {
        return Packet.CMD_ADD_ALIAS_SEND;
    }
}
