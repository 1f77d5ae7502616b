/*
 * Carries one metrics record: the message direction, the business id and the data length. All
 * three are set through plain setters with no checks.
 */
package com.dianping.sdk.pike.metrics;

public class PikeMetricsInfo {

    private PikeMetricsType type;

    private String BizId;

    private int dataLength;

    public PikeMetricsType getType() {
        return type;
    }

    public void setType(PikeMetricsType type) {
        this.type = type;
    }

    public String getBizId() {
        return BizId;
    }

    public void setBizId(String bizId) {
        BizId = bizId;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

}
