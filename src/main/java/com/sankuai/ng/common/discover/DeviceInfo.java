/*
 * Describes one device as sent in discovery broadcasts, serialized to JSON by Gson. Equality and
 * hashing cover the identifying fields (merchant, device, name, type, IP, version) but not status
 * or update time. So a FOUND and a LOST record of the same device are equal, and both agents rely
 * on that when they add, replace and remove list entries.
 */
package com.sankuai.ng.common.discover;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    
    /**
     * Fixed so serialized forms stay compatible when the class changes.
     */
    private static final long serialVersionUID = -5809782578272943999L;
    
    /**
     * 商户ID
     */
    public int poiId;
    
    /**
     * 商户编号
     */
    public String merchantNo;
    
    /**
     * 商户名称
     */
    public String poiName;
    
    /**
     * 设备的唯一ID
     */
    public int deviceId;
    
    /**
     * 设备名称
     */
    public String deviceName;
    
    /**
     * 设备类型
     */
    public String deviceType;
    
    /**
     * 设备状态
     */
    public DeviceStatus deviceStatus;
    
    /**
     * 设备IP
     */
    public String deviceIp;
    
    /**
     * 设备版本名称
     */
    public String deviceVersonName;
    
    /**
     * 上次更新时间
     */
    @Expose(deserialize = false, serialize = false)
    private long lastestUpdateTime;
    
    /**
     * Local time of the last FOUND packet, set by the discovery agent and compared by its evictor
     * against the keepalive.
     */
    public long getLastestUpdateTime() {
        return lastestUpdateTime;
    }
    
    public void setLastestUpdateTime(long lastestUpdateTime) {
        this.lastestUpdateTime = lastestUpdateTime;
    }
    
    /**
     * Leaves out deviceStatus and lastestUpdateTime. deviceIp is included, so the same device at a
     * new IP counts as a different entry, and the old entry is removed only by eviction.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        DeviceInfo that = (DeviceInfo) o;
        
        if (poiId != that.poiId) {
            return false;
        }
        if (deviceId != that.deviceId) {
            return false;
        }
        if (merchantNo != null ? !merchantNo.equals(that.merchantNo) : that.merchantNo != null) {
            return false;
        }
        if (poiName != null ? !poiName.equals(that.poiName) : that.poiName != null) {
            return false;
        }
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) {
            return false;
        }
        if (deviceType != null ? !deviceType.equals(that.deviceType) : that.deviceType != null) {
            return false;
        }
        if (deviceIp != null ? !deviceIp.equals(that.deviceIp) : that.deviceIp != null) {
            return false;
        }
        return deviceVersonName != null ? deviceVersonName.equals(that.deviceVersonName) : that.deviceVersonName == null;
    }
    
    @Override
    public int hashCode() {
        // Combines the same fields as equals with multiplier 31, with null fields contributing 0,
        // so equal objects hash alike.
        int result = poiId;
        result = 31 * result + (merchantNo != null ? merchantNo.hashCode() : 0);
        result = 31 * result + (poiName != null ? poiName.hashCode() : 0);
        result = 31 * result + deviceId;
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (deviceIp != null ? deviceIp.hashCode() : 0);
        result = 31 * result + (deviceVersonName != null ? deviceVersonName.hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        return "DeviceInfo{" + "poiId=" + poiId + ", merchantNo=" + merchantNo + ", poiName='" + poiName + '\'' + ", deviceId='" + deviceId + '\'' + ", deviceName='"
                + deviceName + '\'' + ", deviceType='" + deviceType + '\'' + ", deviceStatus=" + deviceStatus + ", deviceIp='" + deviceIp + '\''
                + ", deviceVersonName='" + deviceVersonName + '\'' + '}';
    }
}
