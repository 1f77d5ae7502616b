/*
 * Reports failed OkHttp calls to ApiMonitorService. Each request is timed through chain.proceed.
 * If proceeding throws, the interceptor logs the stack trace, maps the exception to an error code,
 * reports it with the resolved IP and extra JSON, and rethrows. If a response comes back, it is
 * reported only when responseNullVerification yields a negative status. Successful responses pass
 * through unreported.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import com.dianping.codelog.NovaCodeLog;
import com.sankuai.meituan.common.net.HostIPCenter;
import com.sankuai.meituan.kernel.net.report.ApiMonitorService;
import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkDpNetExceptionMonitorInterceptor implements Interceptor {

    /**
     * Fetched lazily on the first intercepted request and then reused by later calls on this
     * instance.
     */
    private ApiMonitorService monitorService = null;

    public OkDpNetExceptionMonitorInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return httpRequestStatistics(chain);
    }

    private Response httpRequestStatistics(Chain chain) throws IOException {
        Request request = chain.request();

        if (monitorService == null) {
            monitorService = ApiMonitorService.getInstance();
        }

        String hostPath = request.url().url().getHost() + request.url().url().getPath();
        // Host plus path judged sensitive by OkDpMonitorInterceptor is forwarded with no timing or
        // reporting at all.
        if (OkDpMonitorInterceptor.isSensitive(hostPath)) {
            return chain.proceed(request);
        }
        int tunnel = DpMonitorUtil.getHttpTunnel(request.url().url().getProtocol());

        Response response;
        // -1 stays only until a failure code or the verified response status replaces it.
        int status = -1;
        int errorCode = -1;

        long time = System.currentTimeMillis();

        // Request size is header size plus body length (0 with no body) plus the URL's byte
        // length, e.g. 200 + 100 + 50 = 350. OkHttp reports an unknown body length as -1, which
        // shifts the sum down by one.
        int reqBytes = (int) (DpMonitorUtil.ok3ComputeHeaderSize(request.headers()) +
                (request.body() == null ? 0 : request.body().contentLength())) +
                request.url().toString().getBytes().length;
        JSONObject extra = new JSONObject();
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            errorCode = NetExceptionCodeUtil.getExceptionCode(e);
            String message = "url:" + request.url().toString() + ",code:" + errorCode + sw.toString();
            NovaCodeLog.i(e.getClass(), message);
            // The failure code doubles as the reported status, so the exception path reports a
            // negative-style code like the response path.
            status = errorCode;
            HostIPCenter ipc = HostIPCenter.getInstance();
            String ip = ipc.getIP(request.url().host());
            OkDpMonitorInterceptor.putDnsEventJson(extra);
            OkDpMonitorInterceptor.putCatExtra(extra, status, null, request, null);
            monitorService.pv4(0L, hostPath, 0, tunnel, status, reqBytes, 0,
                    (int) (System.currentTimeMillis() - time), ip, extra.toString());
            // Rethrown after reporting, so callers still see the original failure.
            throw e;
        }
        int rspBytes = (int) (System.currentTimeMillis() - time);
        // Only a negative result is reported below; any other status returns the response
        // untouched.
        status = NetExceptionCodeUtil.responseNullVerification(response);
        if (status < 0) {
            HostIPCenter ipc = HostIPCenter.getInstance();
            String ip = ipc.getIP(request.url().host());
            OkDpMonitorInterceptor.putDnsEventJson(extra);
            OkDpMonitorInterceptor.putCatExtra(extra, status, null, request, null);
            monitorService.pv4(0L, hostPath, 0, tunnel, status, reqBytes, 0, rspBytes, ip, extra.toString());
            return response;
        }
        return response;
    }
}
