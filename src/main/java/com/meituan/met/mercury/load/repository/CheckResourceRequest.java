/*
 * A load request that adds the set of requested resource strings to the business, strategy, params
 * and callback held by its base class.
 */
package com.meituan.met.mercury.load.repository;

import android.support.annotation.Keep;

import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

import java.util.Set;

@Keep
public class CheckResourceRequest extends BaseLoadRequest {

    private final Set<String> requestResources;

    public CheckResourceRequest(String business, DDLoadStrategy strategy, DDLoadParams params,
                                MultiLoadCallback callback, Set<String> requestResources) {
        super(business, strategy, params, callback);
        // The set is stored as given and may be null, so later changes by the caller show through
        // getRequestResources.
        this.requestResources = requestResources;
    }

    public Set<String> getRequestResources() {
        return requestResources;
    }

    @Override
    public String toString() {
        // Prints only the requested set; the fields held by the base class are left out.
        return "CheckResourceRequest{" +
                "requestResources=" + requestResources +
                '}';
    }
}
