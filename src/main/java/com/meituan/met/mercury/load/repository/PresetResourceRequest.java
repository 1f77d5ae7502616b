/*
 * A request for a business's preset resources.
 */
package com.meituan.met.mercury.load.repository;

import android.support.annotation.Keep;

import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

@Keep
public class PresetResourceRequest extends BaseLoadRequest {

    public PresetResourceRequest(String business) {
        super(business);
    }

    /**
     * Fixes the strategy to LOCAL_ONLY and passes null load params.
     */
    public PresetResourceRequest(String business, MultiLoadCallback callback) {
        super(business, DDLoadStrategy.LOCAL_ONLY, null, callback);
    }
}
