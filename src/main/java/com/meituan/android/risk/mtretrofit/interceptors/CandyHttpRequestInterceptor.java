/*
 * Apache HttpClient request interceptor that adds risk parameters to outgoing requests. It
 * rebuilds the absolute URI, asks RiskCommonParamUtils whether parameters are needed, then appends
 * URL parameters, merges risk headers and adds signature headers. process drives this through
 * makeRiskRequest, which calls addCommonParam, and writes the resulting URI back into the
 * RequestWrapper; the URI is made host-less when the wrapper's URI had no host. Requests already
 * carrying csecversion are not signed again. Metrics go through RiskCommonReport, some of them
 * sampled via isReport(100).
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

@Deprecated
public class CandyHttpRequestInterceptor implements HttpRequestInterceptor {

    private Context mContext;

    public CandyHttpRequestInterceptor(Context context) {
        mContext = context;
    }

    private URI createURI(HttpHost httpHostUrl, RequestWrapper request) {
        Uri originalUri = Uri.parse(request.getOriginal().getRequestLine().getUri());
        Uri requestUri = Uri.parse(URI.create(request.getURI().toASCIIString()).toASCIIString());
        Uri.Builder builder = requestUri.buildUpon();

        if (TextUtils.isEmpty(originalUri.getHost()) && httpHostUrl != null) {
            String hostPort = httpHostUrl.toURI();
            originalUri = Uri.parse(hostPort + originalUri.toString());
        }

        String preUrl = "";
        if (TextUtils.isEmpty(originalUri.getEncodedQuery())) {
            preUrl = originalUri.toString();
        } else {
            preUrl = originalUri.toString().split("\\?")[0];
        }

        if (builder.build().getEncodedQuery() != null) {
            preUrl += "?" + builder.build().getEncodedQuery();
        }

        return URI.create(preUrl);
    }

    private URI createURIWithoutHost(URI uri) {
        String relativeURI = uri.toASCIIString();
        if (TextUtils.isEmpty(uri.getPath())) {
            Uri realUri = Uri.parse(uri.toASCIIString());
            String encodeQuery = realUri.getEncodedQuery();
            relativeURI = "/?" + encodeQuery;
        } else {
            String[] HostSections = relativeURI.split("//", 2);
            String[] relativePath = HostSections[1].split("/", 2);
            relativeURI = "/" + relativePath[1];
        }
        return URI.create(relativeURI);
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // Only a RequestWrapper is rewritten, because getOriginal and setURI exist only on it.
        if (!(request instanceof RequestWrapper)) {
            return;
        }
        if (RiskCommonReport.isReport(100)) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept", RiskCommonReport.SHORT_REQ, 0, 1);
        }
        RequestWrapper wrapper = (RequestWrapper) request;
        URI requestURI = makeRiskRequest(request, context);
        if (requestURI == null) {
            return;
        }

        //risk
        if (TextUtils.isEmpty(wrapper.getURI().getHost())) {
            requestURI = createURIWithoutHost(requestURI);
        }

        wrapper.setURI(requestURI);
    }

    private URI makeRiskRequest(HttpRequest request, HttpContext context) {
        long start = System.currentTimeMillis();
        if (request == null || context == null) {
            return null;
        }

        RequestWrapper requestWrapper = (RequestWrapper) request;
        // The target host from the execution context supplies the scheme and host when the request
        // line is relative.
        HttpHost httpHostUrl = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        final URI originalURI = createURI(httpHostUrl, requestWrapper);

        if (null == originalURI) return originalURI;

        String originalHost = "";
        // The value of the MKOriginHost header, when present, is passed to isNeedAppendParam as
        // the original host; otherwise an empty string is passed.
        if (request.containsHeader("MKOriginHost")) {
            originalHost = request.getFirstHeader("MKOriginHost").getValue();
        }

        if (request.containsHeader("mkoriginhost")) {
            originalHost = request.getFirstHeader("mkoriginhost").getValue();
        }

        if (!RiskCommonParamUtils.isNeedAppendParam(mContext, originalURI.toASCIIString(), originalHost)) {
            return originalURI;
        }

        final Uri uri = Uri.parse(originalURI.toASCIIString());

        if (null == uri) {
            return originalURI;
        }

        String originalUrl = originalURI.toASCIIString();

        boolean isuseFul = false;
        //去重h5加签
        Set<String> queryParameters = uri.getQueryParameterNames();
        // Following the dedupe note, a query that already holds csecversion is treated as signed
        // by h5. Only a duplicate metric is sent, and the URL is left unchanged.
        if (null != queryParameters && queryParameters.contains("csecversion")) {
            RiskCommonReport.reportRiskCommonApi("risk_intercept_h5_dup", RiskCommonReport.SHORT_REQ, 0, 100);
        } else {
            if (RiskCommonReport.isReport(100)) {
                RiskCommonReport.reportRiskCommonApi("risk_intercept_sig", RiskCommonReport.SHORT_REQ, 0, 1);
            }

            originalUrl = addCommonParam(request, originalURI.toASCIIString());

            isuseFul = true;
        }

        if (isuseFul && RiskCommonReport.isReport(100)) {
            RiskCommonReport.reportRiskCommonApi("risk_sig_consume", RiskCommonReport.SHORT_REQ, System.currentTimeMillis() - start, 1);
        }

        // An empty riskUrl returned by addCommonParam falls back to the unmodified original URI.
        if (TextUtils.isEmpty(originalUrl)) return originalURI;

        return URI.create(originalUrl);
    }

    /**
     * Order matters here: the risk URL is built first, risk headers are merged next, and the
     * signature is computed last, on the final URL and the request that already carries those
     * headers.
     */
    private String addCommonParam(HttpRequest request, String originalURL) {
        User passport = PassportUtils.getPassportUser(mContext, RiskCommonReport.SHORT_REQ);
        User epassport = PassportUtils.getEPassportUser(mContext, RiskCommonReport.SHORT_REQ);
        String riskUrl = RiskCommonParamUtils.makeRiskUrl(mContext, originalURL, passport, epassport);
        if (TextUtils.isEmpty(riskUrl)) {
            return riskUrl;
        }

        HashMap<String, String> riskHeaderParams = new HashMap<String, String>();
        initOriginalHeaders(riskHeaderParams, request);
        Map<String, String> riskHeadersMap = RiskCommonParamUtils.makeRiskHeader(mContext, riskHeaderParams, passport, epassport, RiskCommonReport.SHORT_REQ);
        if (riskHeadersMap != null && riskHeadersMap.size() > 0) {
            for (Map.Entry<String, String> rentry : riskHeadersMap.entrySet()) {
                // Removing before adding replaces an existing header of the same name instead of
                // duplicating it.
                request.removeHeaders(rentry.getKey());
                request.addHeader(rentry.getKey(), rentry.getValue());
            }
        }

        Map<String, String> tempSignatures = SignatureUtils.takeMTGuardSignature(URI.create(riskUrl), request);
        // A null map, an empty map or an empty mtgsig each report risk_sig_fail. Whatever entries
        // come back are still written as headers.
        if (tempSignatures != null && tempSignatures.size() > 0) {
            String mtgsig = tempSignatures.get("mtgsig");
            if (TextUtils.isEmpty(mtgsig)) {
                RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.SHORT_REQ, 0, 100);
            }
            for (Map.Entry<String, String> sEntry : tempSignatures.entrySet()) {
                String key = sEntry.getKey();
                String value = sEntry.getValue();
                request.removeHeaders(key);
                request.addHeader(key, value);
            }
        } else {
            RiskCommonReport.reportRiskCommonApi("risk_sig_fail", RiskCommonReport.SHORT_REQ, 0, 100);
        }
        return riskUrl;
    }

    private void initOriginalHeaders(Map<String, String> reqParams, HttpRequest request) {
        if (request == null || request.getAllHeaders() == null || reqParams == null) {
            return;
        }

        // Duplicate header names collapse: the later header's value overwrites the earlier one in
        // the map.
        for (Header header : request.getAllHeaders()) {
            reqParams.put(header.getName(), header.getValue());
        }
    }
}
