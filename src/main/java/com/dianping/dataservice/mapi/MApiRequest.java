package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.http.HttpRequest;

/**
 * A request of the mapi protocol; its answer is decoded with decoder().
 */
public interface MApiRequest<T> extends HttpRequest {
    CacheType defaultCacheType();

    boolean disableStatistics();

    DecodingFactory<T> decoder();

    boolean enableYoda();
}
