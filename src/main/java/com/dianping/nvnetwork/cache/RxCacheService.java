package com.dianping.nvnetwork.cache;

import com.dianping.nvnetwork.Request;

/**
 * Response cache of the network layer.
 */
public interface RxCacheService {
    void remove(Request request);

    void clear();
}
