/*
 * Converts between the dataservice MApi request and response types and the nvnetwork Request and
 * Response. convertRequest copies headers, URL, method, body, cache type and timeout. It takes
 * failover, TLS, cache key, sampling and cat settings from a BasicMApiRequest, or fills fixed
 * defaults for any other MApiRequest. transferResponse rebuilds a BasicMApiResponse, turning the
 * header map into a name/value list and running a non-null result through MapiProtocol.getResult.
 * transferCacheType maps each cache type to the constant of the same name.
 */
package com.dianping.dataservice.mapi.utils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.CacheType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAPIConverter {

    public static Request convertRequest(MApiRequest mApiRequest, boolean isPreload) {
        // Headers are flattened into a map, so for a repeated name only the last value survives.
        HashMap<String, String> headers = new HashMap<>();
        if (mApiRequest.headers() != null) {
            for (NameValuePair nameValuePair : mApiRequest.headers()) {
                headers.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        // Preload requests get x-mapi-yoda-clear set to true on top of their own headers,
        // replacing any header of that name.
        if(isPreload)
            headers.put("x-mapi-yoda-clear", "true");
        // Tagging with the original MApiRequest lets later stages get it back from the built
        // Request; the timeout is narrowed to int.
        Request.Builder builder = new Request.Builder()
                .tag(mApiRequest)
                .url(mApiRequest.url())
                .method(mApiRequest.method())
                .input(mApiRequest.input())
                .headers(headers)
                .defaultCacheType(transferCacheType(mApiRequest.defaultCacheType()))
                .timeout((int) mApiRequest.timeout());
        if (mApiRequest instanceof BasicMApiRequest) {
            BasicMApiRequest request = (BasicMApiRequest) mApiRequest;
            // Sampling rate becomes 0 when statistics are disabled, and otherwise the request's
            // own rate.
            builder.samplingRate(!mApiRequest.disableStatistics() ? request.samplingRate() : 0)
                    .isFailOver(request.isFailOver())
                    .isPostFailOver(request.isPostFailOver())
                    .hostnameVerifier(request.getHostnameVerifier())
                    .sslSocketFactory(request.getSslSocketFactory())
                    .cacheKey(request.getCackeKey())
                    .catCommand(request.catCommand);
        } else {
            // Defaults for other implementations are a sampling rate of 100 unless statistics are
            // off, failover on, POST failover off, and no custom TLS, cache key or cat command.
            builder.samplingRate(mApiRequest.disableStatistics() ? 0 : 100)
                    .isFailOver(true)
                    .isPostFailOver(false)
                    .hostnameVerifier(null)
                    .sslSocketFactory(null)
                    .cacheKey(null)
                    .catCommand(null);
        }
        builder.disableInterceptors(2);
        return builder.build();
    }

    public static MApiResponse transferResponse(Response response) {
        List<NameValuePair> headerList = new ArrayList<>();
        if (response.headers() != null) {
            for (Map.Entry<String, String> header : response.headers().entrySet()) {
                headerList.add(new BasicNameValuePair(header.getKey(), header.getValue()));
            }
        }

        Object result = null;
        // A null result stays null instead of going through MapiProtocol.getResult.
        if (response.result() != null)
            result = MapiProtocol.getResult(response.result());

        // Status, raw bytes, error, cache flag and last cache time are passed through unchanged.
        return new BasicMApiResponse(response.statusCode(), result, headerList,
                response.rawData(), response.error(), response.isCache(), response.lastCacheTime());
    }

    /**
     * Null or any type not listed maps to DISABLED, so caching defaults to off.
     */
    private static CacheType transferCacheType(com.dianping.dataservice.mapi.CacheType dpCacheType) {
        if (dpCacheType == com.dianping.dataservice.mapi.CacheType.DISABLED) {
            return CacheType.DISABLED;
        } else if (dpCacheType == com.dianping.dataservice.mapi.CacheType.NORMAL) {
            return CacheType.NORMAL;
        } else if (dpCacheType == com.dianping.dataservice.mapi.CacheType.HOURLY) {
            return CacheType.HOURLY;
        } else if (dpCacheType == com.dianping.dataservice.mapi.CacheType.DAILY) {
            return CacheType.DAILY;
        } else if (dpCacheType == com.dianping.dataservice.mapi.CacheType.CRITICAL) {
            return CacheType.CRITICAL;
        } else if (dpCacheType == com.dianping.dataservice.mapi.CacheType.SERVICE) {
            return CacheType.SERVICE;
        } else {
            return CacheType.DISABLED;
        }
    }
}
