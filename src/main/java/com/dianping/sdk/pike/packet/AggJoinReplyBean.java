package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Maps the reply to joining or leaving an aggregated stream, chosen by type. Here status 0 means
 * success and -1 means the request should be retried.
 */
public class AggJoinReplyBean extends BaseReplyBean {
  /**
   * 业务ID
   */
  @Expose
  @SerializedName("b")
  public String bizId;

  /**
   * 数据流ID
   */
  @Expose
  @SerializedName("r")
  public String aggId;

  /**
   * 操作类型，1表示加入，0表示退出
   */
  @Expose
  @SerializedName("t")
  public int type;

  /**
   * 服务器回应状态码
   */
  @Expose
  @SerializedName("s")
  public int status;

  public static final int SUCCESS = 0;
  public static final int FAIL = -1;
  public static final int OP_TYPE_JOIN = 1;
  public static final int OP_TYPE_LEAVE = 0;

  @Override
  public boolean isStatusOk() {
    return status == SUCCESS;
  }

  @Override
  public boolean isNeedRetry() {
    // Only FAIL asks for a retry, so any status that is neither 0 nor -1 is neither ok nor
    // retried.
    return status == FAIL;
  }

  @Override
  public int command() {
    return Packet.CMD_AGG_JOIN_REPLY;
  }

  /**
   * Any type other than 1 is treated as a leave.
   */
  public boolean isJoinType() {
    return type == OP_TYPE_JOIN;
  }
}
