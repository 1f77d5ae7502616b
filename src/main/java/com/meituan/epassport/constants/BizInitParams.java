/*
 * Carries the host's service phone and part type, fixed at construction, plus a fingerprint and
 * uuid that can be set afterwards.
 */
package com.meituan.epassport.constants;

/**
 * The host's parameters, with the device's fingerprint and uuid of the latest request.
 */
public class BizInitParams {
    private final String bizServicePhone;
    private final int partType;
    /**
     * Both start null; only the setters below write them.
     */
    private String fingerPrint;
    private String uuid;

    public BizInitParams(String bizServicePhone, int partType) {
        this.bizServicePhone = bizServicePhone;
        this.partType = partType;
    }

    public String getBizServicePhone() {
        return bizServicePhone;
    }

    public int getPartType() {
        return partType;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
