package com.meituan.android.httpdns;

/**
 * One DNS resolution, handed to IDnsListener.onNotify.
 */
public class DnsEvent {
}
