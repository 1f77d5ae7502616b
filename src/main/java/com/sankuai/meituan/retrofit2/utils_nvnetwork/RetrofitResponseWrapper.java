/*
 * Adapts an nvnetwork Response and its Request into a RawResponse. The constructor converts the
 * header list once. When both the current ResponseExt and the response's full-link interval model
 * exist, the constructor also hands ResponseExt a wrapped copy of that model. The other methods
 * read from the stored request and response each time they are called.
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import com.dianping.nvnetwork.NVFullLinkIntervalModel;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.ext.ResponseExt;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RetrofitResponseWrapper implements RawResponse {

    private Request request;

    private Response response;

    private List<Header> headersList;

    public RetrofitResponseWrapper(Response response, Request request) {
        this.request = request;
        this.response = response;
        List<com.dianping.nvnetwork.Header> headers = response.getHeaderList();
        // headersList stays null when the source list is null or empty, so headers() then returns
        // null. Null entries are skipped, so the list can be shorter than the source.
        if (headers != null && headers.size() > 0) {
            headersList = new ArrayList<>(headers.size());
            for (com.dianping.nvnetwork.Header nvHeader : headers) {
                if (nvHeader != null) {
                    headersList.add(new Header(nvHeader.getName(), nvHeader.getValue()));
                }
            }
        }

        ResponseExt responseExt = ResponseExt.get();
        NVFullLinkIntervalModel nvFullLinkIntervalModel = response.getFullLinkIntervalModel();
        if (responseExt != null && nvFullLinkIntervalModel != null) {
            responseExt.setNvFullLinkIntervalModel(new NVFullLinkIntervalModelImpl(nvFullLinkIntervalModel));
        }
    }

    @Override
    public String url() {
        return request.url();
    }

    @Override
    public int code() {
        return response.statusCode();
    }

    @Override
    public String reason() {
        return null;
    }

    @Override
    public List<Header> headers() {
        return headersList;
    }

    @Override
    public ResponseBody body() {
        // Each call builds a new body, and each source() call opens a fresh stream over the result
        // bytes, so the content can be read more than once.
        return new ResponseBody() {
            @Override
            public String contentType() {
                return HttpHeaders.getHeader(response.headers(), "Content-Type");
            }

            @Override
            public long contentLength() {
                long contentLength = HttpHeaders.contentLength(response.headers());
                // A negative length from the headers falls back to the result's byte count; e.g. a
                // header-derived -1 with a 512-byte result gives 512, while a null result keeps
                // the negative value.
                if (contentLength < 0 && response.result() != null) {
                    contentLength = response.result().length;
                }
                return contentLength;
            }

            @Override
            public InputStream source() {
                // A null result reads as an empty stream rather than null.
                if (response.result() == null) {
                    return new ByteArrayInputStream(new byte[0]);
                }
                return new ByteArrayInputStream(response.result());
            }
        };
    }

}
