/*
 * Declares getters for one queue order (ids, table type, phone, call count, timestamps, status and
 * flags), letting callers read any implementation the same way.
 */
package com.dianping.horaitv.cloudtv.model;

/**
 * desc 封装排队的行为
 */
public interface IQueueOrderInfo {
    public String getOrderViewId();
    public String getFlag();
    public int getNum();
    public int getTableType();
    public String getTableTypeName();
    public String getPhoneNo();
    public int getCallTimes();
    public long getAddTime();
    public long getMealTime();
    public int getStatus();
    public long getPassTime();
    public long getCallTime();
    public int getSource();
    public boolean isDelay();
    public String getOrderRemark();
    public int getAvailable();
    public int getHighPriority();
    public int getIgnoreQueue();
    /**
     * Returns an int, not a boolean, despite the is-prefix.
     */
    public int isMember();
}
