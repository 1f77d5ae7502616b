package com.meituan.android.yoda.config.verify;

/**
 * Handed by the host to a verification page, which reports a time-out of the business check
 * through it.
 */
public class BusinessVerifyTimeoutHandler {
}
