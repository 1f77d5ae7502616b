/*
 * Groups a list of queue orders with per-table-type summaries holding a waiting count and the
 * order in willBeCalledOrder; either list may be null.
 */
package com.dianping.horaitv.cloudtv.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class QueueOrderListModel implements Serializable {
  @Nullable
  public List<QueueOrderDetailModel> orderList;

  @Nullable
  public List<TableWaitInfo> tableInfoList;

  @Keep
  public static class TableWaitInfo implements Serializable {

    /**
     * Names the Gson key explicitly, and it matches the field name.
     */
    @SerializedName("willBeCalledOrder")
    @Nullable
    public QueueOrderDetailModel willBeCalledOrder;

    @Nullable
    public String tableTypeName;

    public int tableType;

    /**
     * 同类排队单数
     */
    public int waitCount;
  }
}
