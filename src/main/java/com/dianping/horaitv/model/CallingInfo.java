/*
 * Holds one called number for display: table type and name, order id, the number and its display
 * color, a timestamp and a local in-call flag. equals and hashCode look only at callNumber and
 * callNumberColor, so two entries with the same number and color count as one whatever their time,
 * table, order or flag.
 */
package com.dianping.horaitv.model;

import android.text.TextUtils;

import com.dianping.horaitv.datasource.LoopItemDataSource;

public class CallingInfo {
    public long time;
    public int tableType;
    public String tableTypeName;
    public String orderViewId;
    public String callNumber;
    /**
     * This default color string stays unless setCallNumberColor or the parser replaces it, and it
     * takes part in equality.
     */
    public String callNumberColor = "#0FFF32";
    private boolean isInCall;


    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public String getOrderViewId() {
        return orderViewId;
    }

    public void setOrderViewId(String orderViewId) {
        this.orderViewId = orderViewId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallNumberColor() {
        return callNumberColor;
    }

    public void setCallNumberColor(String callNumberColor) {
        this.callNumberColor = callNumberColor;
    }

    public String getTableTypeName() {
        return tableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public boolean isInCall() {
        return isInCall;
    }

    public void setInCall(boolean inCall) {
        isInCall = inCall;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof CallingInfo)) return false;
        CallingInfo that = (CallingInfo) o;
        // TextUtils.equals treats two nulls as equal, so two entries that both lack a number still
        // match when their colors match. hashCode feeds the same two fields to
        // LoopItemDataSource.hash, which keeps the hash in line with equals.
        return !(!TextUtils.equals(callNumber, that.callNumber) ||
                !TextUtils.equals(callNumberColor, that.callNumberColor));
    }

    @Override
    public int hashCode() {
        return LoopItemDataSource.hash(callNumber, callNumberColor);
    }
}
