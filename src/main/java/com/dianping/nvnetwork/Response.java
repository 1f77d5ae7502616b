/*
 * Holds the outcome of one network request, built through the nested Builder. The Builder collects
 * the status, body bytes, headers, cache flags, transport codes and diagnostics, and build()
 * copies them into a Response. newBuilder() goes the other way: it seeds a Builder from an
 * existing Response so a copy can be changed and rebuilt. The time interval, full-link model,
 * connection id and water info are set after construction through setters and are not carried over
 * by that Builder copy. Helpers turn the numeric source and tunnel codes into short labels and
 * split the Set-Cookie header into a cached list of Header entries.
 */
package com.dianping.nvnetwork;

import android.text.TextUtils;

import dianping.com.nvlinker.stub.IResponse;
import dianping.com.nvlinker.stub.IResponseBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Response implements IResponse {
    // The constructor always overwrites it with the builder's value.
    public int tunnel = TUNNEL_CIP;
    // Which transport produced the response, as one of the SOURCE_* codes, which from() maps to a
    // label. The Builder's default for it is SOURCE_TUNNEL.
    public int source;

    public String ip;

    private Map<String, String> catExtendMap;
    public String scoreInfo;
    private byte[] result;
    private byte[] rawData;
    private long timeInterval;
    private int statusCode;
    private HashMap<String, String> headers;
    private boolean isCache;
    private boolean success;
    private long lastCacheTime;
    // Kept as Object rather than Throwable because TransferChain stores either a Throwable or a
    // plain message String here.
    private Object error;
    private Object tag;
    private String originalUrl;
    private NVFullLinkIntervalModel fullLinkIntervalModel;

    private int businessCode;

    public static final int SOURCE_HTTP = 0;
    public static final int SOURCE_TUNNEL = 1;
    public static final int SOURCE_UTN = 3;
    public static final int SOURCE_WNS = 4;
    public static final int SOURCE_HTTPS = 8;

    // Copies each builder field by reference, so the byte arrays and maps are shared with the
    // builder. timeInterval, fullLinkIntervalModel, connectionId and waterFullInfo keep their
    // defaults until their setters are called.
    public Response(Builder builder) {
        this.result = builder.result;
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.isCache = builder.isCache;
        this.lastCacheTime = builder.lastCacheTime;
        this.rawData = builder.rawData;
        this.success = builder.success;
        this.error = builder.error;
        this.tag = builder.tag;
        this.originalUrl = builder.originalUrl;
        this.businessCode = builder.businessCode;
        this.tunnel = builder.tunnel;
        this.source = builder.source;
        this.ip = builder.ip;
        this.scoreInfo = builder.scoreInfo;
        this.catExtendMap = builder.catExtendMap;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    /**
     * @return businessCode
     * @hide
     */
    @SuppressWarnings("WeakerAccess")
    public int businessCode() {
        return businessCode;
    }

    @Override
    public HashMap<String, String> headers() {
        return headers;
    }

    public boolean isCache() {
        return isCache;
    }

    public long lastCacheTime() {
        return lastCacheTime;
    }

    public byte[] rawData() {
        return rawData;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public byte[] result() {
        return result;
    }

    public Object tag() {
        return tag;
    }

    public String originalUrl() {
        return originalUrl;
    }

    @Override
    public Object error() {
        return error;
    }

    /**
     * 扩展拓展的业务线点数据
     */
    public Map<String, String> getCatExtendMap() {
        return catExtendMap;
    }

    /**
     * 扩展拓展的业务线点数据
     */
    public void setCatExtendMap(Map<String, String> catExtendMap) {
        // A null argument is ignored and the current map is kept. A non-null map is copied, so
        // later edits by the caller do not reach this response.
        if (catExtendMap != null) {
            this.catExtendMap = new HashMap<String, String>(catExtendMap);
        }
    }

    // The returned Builder carries only the builder-backed fields. A Response rebuilt from it
    // loses timeInterval, fullLinkIntervalModel, connectionId and waterFullInfo unless they are
    // set again.
    public Builder newBuilder() {
        return new Builder(this);
    }

    // Maps known codes to labels, for example 8 gives "https". Any code that is not one of the
    // five SOURCE_* values, such as 2, falls through to "?".
    public String from() {
        switch (source) {
            case SOURCE_HTTP:
                return "http";
            case SOURCE_HTTPS:
                return "https";
            case SOURCE_TUNNEL:
                return "tunnel";
            case SOURCE_UTN:
                return "utn";
            case SOURCE_WNS:
                return "wns";
        }
        return "?";
    }

    // TUNNEL_HTTP (3) is labelled "http(shark)". Values outside 2 to 5 give "?".
    public String tunnel() {
        switch (tunnel) {
            case TUNNEL_CIP:
                return "cip";
            case TUNNEL_HTTP:
                return "http(shark)";
            case TUNNEL_QUIC:
                return "quic";
            case TUNNEL_WNS:
                return "wns";
        }
        return "?";
    }

    public NVFullLinkIntervalModel getFullLinkIntervalModel() {
        return fullLinkIntervalModel;
    }

    public void setFullLinkIntervalModel(NVFullLinkIntervalModel fullLinkIntervalModel) {
        this.fullLinkIntervalModel = fullLinkIntervalModel;
    }

    public String scoreInfo() {
        return scoreInfo;
    }

    // Reads the single Set-Cookie value and splits it on the two-character sequence ";,". For
    // example, "a=1;,b=2" gives ["a=1", "b=2"]. Returns null when that header is absent or empty.
    // headers is dereferenced without a check, so it must be non-null here.
    public List<String> getCookies() {
        String cookies = this.headers.get("Set-Cookie");
        return (!TextUtils.isEmpty(cookies)) ? Arrays.asList(cookies.split(";,")) : null;
    }

    // Result cache for getHeaderList(). Once it holds a list, later edits to the map returned by
    // headers() are not reflected in it.
    private List<Header> mHeaderList = null;

    // Flattens the headers into Header entries: every non-cookie header first, then one Set-Cookie
    // entry per piece returned by getCookies(). If headers is null or empty the result is null.
    // That null is stored, but only a non-null list short-circuits, so the list is rebuilt on the
    // next call.
    public List<Header> getHeaderList() {
        if (mHeaderList != null) {
            return mHeaderList;
        }
        List<Header> result = null;
        if (null != this.headers && this.headers.size() > 0) {
            List<String> cookies = getCookies();
            // The capacity also counts the raw Set-Cookie entry, which is skipped below, so it can
            // exceed the final size by one. This only affects preallocation.
            result = new ArrayList<Header>(this.headers.size() + (cookies != null ? cookies.size() : 0));
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                if (!"Set-Cookie".equals(entry.getKey())) {
                    result.add(new Header(entry.getKey(), entry.getValue()));
                }
            }

            if (cookies != null && cookies.size() > 0) {
                for (int i = 0; i < cookies.size(); i++) {
                    result.add(new Header("Set-Cookie", cookies.get(i)));
                }
            }
        }
        mHeaderList = result;
        return result;
    }

    private String connectionId = null;

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    private String waterFullInfo = null;

    public String getWaterFullInfo() {
        return waterFullInfo;
    }

    public void setWaterFullInfo(String info) {
        waterFullInfo = info;
    }

    // The defaults are SOURCE_TUNNEL and TUNNEL_CIP. Every other field starts at the Java default,
    // so statusCode is 0 and success is false unless they are set.
    public static final class Builder implements IResponseBuilder {
        byte[] result;
        int statusCode;
        HashMap<String, String> headers;
        boolean isCache;
        long lastCacheTime;
        byte[] rawData;
        boolean success;
        Object error;
        Object tag;
        String originalUrl;
        int businessCode;
        int source = SOURCE_TUNNEL;
        int tunnel = TUNNEL_CIP;
        /* package */ String ip;

        String scoreInfo;
        Map<String, String> catExtendMap;

        public Builder() {

        }

        /**
         * Shares the response's arrays and maps by reference rather than copying them.
         */
        public Builder(Response response) {
            this.result = response.result;
            this.statusCode = response.statusCode;
            this.headers = response.headers;
            this.isCache = response.isCache;
            this.lastCacheTime = response.lastCacheTime;
            this.rawData = response.rawData;
            this.success = response.success;
            this.error = response.error;
            this.tag = response.tag;
            this.businessCode = response.businessCode;
            this.source = response.source;
            this.tunnel = response.tunnel;
            this.ip = response.ip;
            this.scoreInfo = response.scoreInfo;
            this.originalUrl = response.originalUrl;
            this.catExtendMap = response.catExtendMap;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        /**
         * @hide
         */
        public Builder businessCode(int businessCode) {
            this.businessCode = businessCode;
            return this;
        }

        public Builder tunnel(int tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder isCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder lastCacheTime(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
            return this;
        }

        public Builder rawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder originalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
            return this;
        }

        /**
         * A null map is ignored rather than clearing one set earlier. A non-null map is copied.
         */
        public Builder catExtendMap(Map<String, String> catExtendMap) {
            if (catExtendMap != null) {
                this.catExtendMap = new HashMap<String, String>(catExtendMap);
            }
            return this;
        }

        @Override
        public Response build() {
            return new Response(this);
        }
    }

    // The tunnel codes use a numbering separate from the source codes. For example, 3 means
    // TUNNEL_HTTP here but SOURCE_UTN for source.
    public static final int TUNNEL_HTTP = 3;
    public static final int TUNNEL_WNS = 4;
    public static final int TUNNEL_QUIC = 5;
    public static final int TUNNEL_CIP = 2;
}
