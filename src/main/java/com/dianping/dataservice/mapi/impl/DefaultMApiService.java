package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.interceptors.MapiInterceptorManager;
import com.dianping.dataservice.mapi.interceptors.YodaResponseInterrupter;
import com.dianping.dataservice.mapi.utils.MAPIConverter;
import com.dianping.model.SimpleMsg;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's mapi service: converts each MApiRequest to a network request and runs it through the
 * mapi interceptor chain of an NVDefaultNetworkService.
 */
public class DefaultMApiService implements MApiService {

    private final MapiNVNetworkServiceWrapper networkService;
    private final ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> runningRequests = new ConcurrentHashMap<>();
    private final MapiInterceptorManager.MapiResponseInterrupter yodaResponseInterrupter;
    private volatile boolean backgroundMode;

    public DefaultMApiService(Context context) {
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        NVDefaultNetworkService.Builder builder = MapiInterceptorManager.instance().setupNVNetworkService(
                appContext,
                new NVDefaultNetworkService.Builder(appContext),
                new BasicMApiRequest.ProcessRequestHandler() {
                    @Override
                    public Request processRequest(Request request) {
                        return transferRequest(request);
                    }
                },
                new NetworkInfoHelper(appContext),
                new UpdateNewTokenListener() {
                    @Override
                    public void updateNewToken(String newToken) {
                        Logan.w("mapi new token received", 3);
                    }
                },
                new ResponseUnauthorizedListener() {
                    @Override
                    public void responseUnauthorized(SimpleMsg message) {
                        Logan.w("mapi unauthorized: " + message, 3);
                    }
                });
        this.networkService = new MapiNVNetworkServiceWrapper(builder.build());
        this.yodaResponseInterrupter = new YodaResponseInterrupter(appContext);
    }

    /**
     * Last change to every request before the mapi protocol; a subclass may rewrite it.
     */
    protected Request transferRequest(Request request) {
        return request;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    @Override
    public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        if (runningRequests.containsKey(request)) {
            Logan.w("mapi request already running: " + request.url(), 3);
            return;
        }
        Request nvReq = MAPIConverter.convertRequest(request, false);
        InnerMapiRequestHandlerWrapper wrapper = new InnerMapiRequestHandlerWrapper(request, nvReq, handler,
                runningRequests, this, yodaResponseInterrupter);
        runningRequests.put(request, wrapper);
        networkService.exec(nvReq, wrapper);
    }

    @Override
    public MApiResponse execSync(MApiRequest request) {
        return MAPIConverter.transferResponse(networkService.execSync(MAPIConverter.convertRequest(request, false)));
    }

    @Override
    public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        InnerMapiRequestHandlerWrapper wrapper = runningRequests.remove(request);
        if (wrapper != null) {
            networkService.abort(wrapper.nvReq);
        }
    }
}
