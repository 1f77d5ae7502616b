package com.android.scancenter.scan.chain;

/**
 * One check before a scan starts: throws to refuse, or hands on with chain.process().
 */
public interface ScanPreInterceptor {
    void intercept(ScanPreCheckChain chain) throws Exception;
}
