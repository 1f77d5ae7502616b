/*
 * Describes one table category for queueing: its people range, name, flag, type, status, queue
 * type and a custom flag. Chained constructors add fields one at a time. Equality and hashing use
 * six fields and leave out id, queueType and customFlag.
 */
package com.dianping.horaitv.model;

public class TableTypeInfo {
    /**
     * This field is a boxed Long, so it is null when an object is built by any constructor except
     * the nine-argument one.
     */
    public Long  id;
    public int minPeople;
    public int maxPeople;
    public String tableName;
    public String flag;
    public int type;

    /**
     * 1、排队
     * 2、预约
     */
    public int queueType;
    public int status;
    public int customFlag; //是否自定义


    /**
     * This is the base of a chain in which the six-argument constructor adds status and the
     * seven-argument constructor adds queueType. Fields that a constructor in the chain does not
     * set stay at 0 or null.
     */
    public TableTypeInfo(int minPeople,int maxPeople,String tableName,String flag,int type){
        this.minPeople = minPeople;
        this.maxPeople = maxPeople;
        this.tableName = tableName;
        this.flag = flag;
        this.type = type;
    }

    public TableTypeInfo(int minPeople,int maxPeople,String tableName,String flag,int type,int status){
        this(minPeople,maxPeople,tableName,flag,type);
        this.status=status;
    }

    public TableTypeInfo(int minPeople,int maxPeople,String tableName,String flag,int type,int status,int queueType){
        this(minPeople,maxPeople,tableName,flag,type,status);
        this.queueType=queueType;
    }

    /**
     * Two entries that differ only in id, queueType or customFlag count as equal, for example a
     * queue entry and a booking entry with the same people range, name, flag, type and status. Any
     * object that is not a TableTypeInfo, including null, returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TableTypeInfo))
            return false;

        TableTypeInfo targetObj = (TableTypeInfo) obj;
        return this.minPeople == targetObj.minPeople
                && this.maxPeople == targetObj.maxPeople
                && this.tableName.equals(targetObj.tableName)
                && this.flag.equals(targetObj.flag)
                && this.type == targetObj.type
                && this.status == targetObj.status;
    }

    /**
     * Hashes the same six fields that equals compares, so objects that are equal share a hash. A
     * null string adds 0. For example, minPeople 1, maxPeople 2, null name and flag, and type and
     * status 0 give 1, then 33, 1023, 31713, 983103 and 30476193. Larger values wrap around in int
     * arithmetic.
     */
    @Override
    public int hashCode() {
        int result = minPeople;
        result = 31 * result + maxPeople;
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        result = 31 * result + (flag != null ? flag.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + status;
        return result;
    }

    /**
     * Leaves every field at its default: id and the strings are null and the ints are 0.
     */
    public TableTypeInfo() {
    }

    /**
     * Sets all nine fields directly instead of going through the chained constructors. This is the
     * only constructor that sets id and customFlag.
     */
    public TableTypeInfo(Long id, int minPeople, int maxPeople, String tableName, String flag, int type, int status, int customFlag, int queueType) {
        this.id = id;
        this.minPeople = minPeople;
        this.maxPeople = maxPeople;
        this.tableName = tableName;
        this.flag = flag;
        this.type = type;
        this.status = status;
        this.customFlag = customFlag;
        this.queueType = queueType;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMinPeople() {
        return this.minPeople;
    }

    public void setMinPeople(int minPeople) {
        this.minPeople = minPeople;
    }

    public int getMaxPeople() {
        return this.maxPeople;
    }

    public void setMaxPeople(int maxPeople) {
        this.maxPeople = maxPeople;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFlag() {
        return this.flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The text includes id and queueType but leaves out customFlag.
     */
    @Override
    public String toString() {
        return "TableTypeInfo{" +
                "id=" + id +
                ", minPeople=" + minPeople +
                ", maxPeople=" + maxPeople +
                ", tableName='" + tableName + '\'' +
                ", flag='" + flag + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", queueType=" + queueType +
                '}';
    }

    public int getCustomFlag() {
        return this.customFlag;
    }

    public void setCustomFlag(int customFlag) {
        this.customFlag = customFlag;
    }

    public int getQueueType() {
        return queueType;
    }

    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }
}
