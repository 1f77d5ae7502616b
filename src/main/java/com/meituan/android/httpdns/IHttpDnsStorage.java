package com.meituan.android.httpdns;

/**
 * Where HttpDns keeps its string values between runs.
 */
public interface IHttpDnsStorage {
    String getValue(String key);

    boolean saveValue(String key, String value);
}
