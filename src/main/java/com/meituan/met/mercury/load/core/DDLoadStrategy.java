package com.meituan.met.mercury.load.core;

/**
 * Where a load request may take its resources from.
 */
public enum DDLoadStrategy {
    /** only what is already on the device */
    LOCAL_ONLY
}
