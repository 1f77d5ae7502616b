package com.meituan.met.mercury.load.core;

/**
 * Told the outcome of a request that loads several resources.
 */
public interface MultiLoadCallback {
}
