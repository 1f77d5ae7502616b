package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to a sync request, carrying the status, operation type, business id and a list of
 * per-topic offsets. It is ok only when status is SUCCESS.
 */
public class SyncReplyBean extends BaseReplyBean {

    public static final int SUCCESS = 1;

    public static final int FAIL = 0;

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("o")
    public int opType;

    @Expose
    @SerializedName("b")
    public String bizId;

    /**
     * If "t" is absent from the JSON, Gson leaves this list null rather than empty.
     */
    @Expose
    @SerializedName("t")
    public List<SyncTopicBean> topics;

    @Override
    public boolean isStatusOk() {
        return status == SUCCESS;
    }

    @Override
    public int command() {
        return Packet.CMD_SYNC_REPLY;
    }
}
