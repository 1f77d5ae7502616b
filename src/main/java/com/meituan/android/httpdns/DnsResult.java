package com.meituan.android.httpdns;

/**
 * What HttpNameServiceBase.getAllByName gives back: where the record came from
 * (RESULT_OK_CACHE, RESULT_OK_SERVICE or RESULT_FAILED) and the record itself.
 */
public class DnsResult {
    private int resultCode;
    private DnsRecord dnsRecord;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public DnsRecord getDnsRecord() {
        return dnsRecord;
    }

    public void setDnsRecord(DnsRecord dnsRecord) {
        this.dnsRecord = dnsRecord;
    }
}
