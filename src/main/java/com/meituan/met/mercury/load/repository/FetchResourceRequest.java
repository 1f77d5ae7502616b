package com.meituan.met.mercury.load.repository;

/**
 * A request to fetch a business's resources from the server (IResourceLoader.asyncFetch).
 */
public class FetchResourceRequest extends BaseLoadRequest {

    public FetchResourceRequest(String business) {
        super(business);
    }
}
