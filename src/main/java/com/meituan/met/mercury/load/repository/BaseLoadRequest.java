/*
 * Holds the fixed inputs of a load request for one business; the one-argument form means
 * local-only loading with no extra params and no callback.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

/**
 * A request to the resource loader for one business.
 */
public class BaseLoadRequest {
    protected final String business;
    protected final DDLoadStrategy strategy;
    protected final DDLoadParams params;
    protected final MultiLoadCallback callback;

    public BaseLoadRequest(String business) {
        // The strategy defaults to LOCAL_ONLY while params and callback stay null, so code that
        // reads them must allow for null.
        this(business, DDLoadStrategy.LOCAL_ONLY, null, null);
    }

    public BaseLoadRequest(String business, DDLoadStrategy strategy, DDLoadParams params, MultiLoadCallback callback) {
        this.business = business;
        this.strategy = strategy;
        this.params = params;
        this.callback = callback;
    }
}
