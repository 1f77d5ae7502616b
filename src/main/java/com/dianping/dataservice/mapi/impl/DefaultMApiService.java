/*
 * Static init configures the global network layer with the app id and a callback for the union id.
 * Each instance builds one network service, wraps it for mapi and keeps a map of running requests.
 * exec converts a request, registers a handler wrapper under it and starts it; abort removes that
 * entry and cancels the converted request. Token events from the network layer are logged, then
 * handed to whichever listener is set at that moment. execSync does not use the map.
 */
package com.dianping.dataservice.mapi.impl;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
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
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's mapi service: converts each MApiRequest to a network request and runs it through the
 * mapi interceptor chain of an NVDefaultNetworkService.
 */
public class DefaultMApiService implements MApiService {

    private final NVDefaultNetworkService nvService;
    private final MapiNVNetworkServiceWrapper networkService;
    /**
     * Keyed by the caller's request, so a request equal to a running one counts as already
     * running. Each value keeps the converted request that abort cancels.
     */
    private final ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> runningRequests = new ConcurrentHashMap<>();
    private final MapiInterceptorManager.MapiResponseInterrupter yodaResponseInterrupter;
    private volatile boolean backgroundMode;
    /**
     * Volatile so that a listener set on one thread is seen by the callbacks, which read the field
     * each time an event arrives.
     */
    private volatile UpdateNewTokenListener updateNewTokenListener;
    private volatile DismissTokenListener dismissTokenListener;

    /**
     * Starts the network layer for the app with its app id, and the union id it sends.
     */
    public static void init(Application application, int appId, final String unionId) {
        // The callback returns the captured union id every time the network layer asks for it.
        NVGlobal.init(application, appId, 0, null, new NVGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return unionId;
            }
        });
    }

    public DefaultMApiService(Context context) {
        // Falls back to the given context when there is no application context, so appContext is
        // non-null whenever context is. Otherwise the service keeps the application context rather
        // than the caller's.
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
                        // The field is read once into a local, so a listener cleared between the
                        // null check and the call can't cause a NullPointerException.
                        UpdateNewTokenListener listener = updateNewTokenListener;
                        if (listener != null) {
                            listener.updateNewToken(newToken);
                        }
                    }
                },
                new ResponseUnauthorizedListener() {
                    @Override
                    public void responseUnauthorized(SimpleMsg message) {
                        Logan.w("mapi unauthorized: " + message, 3);
                        DismissTokenListener listener = dismissTokenListener;
                        if (listener != null) {
                            listener.dismissToken(message);
                        }
                    }
                });
        // The wrapper and resetLocalDns act on this same built service, so DNS resets affect the
        // requests exec sends.
        this.nvService = builder.build();
        this.networkService = new MapiNVNetworkServiceWrapper(nvService);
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

    public void setUpdateNewTokenListener(UpdateNewTokenListener listener) {
        this.updateNewTokenListener = listener;
    }

    public void setDismissTokenListener(DismissTokenListener listener) {
        this.dismissTokenListener = listener;
    }

    /**
     * The network layer keeps no answers, so the cache serves nothing; remove and clear still
     * reach the layer's cache.
     */
    public CacheService cache() {
        return new EmptyCacheService(networkService.cacheService());
    }

    /**
     * Forgets resolved addresses, so the next requests look their hosts up again.
     */
    public void resetLocalDns() {
        nvService.resetLocalDns();
    }

    /**
     * Sends requests to the mock server set in NVAppMockManager, or stops doing so.
     */
    public void mock(boolean mock) {
        NVAppMockManager.instance().mock(mock);
    }

    @Override
    public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        // A request equal to one still running is dropped with only a warning, and this handler
        // gets no callback.
        if (runningRequests.containsKey(request)) {
            Logan.w("mapi request already running: " + request.url(), 3);
            return;
        }
        Request nvReq = MAPIConverter.convertRequest(request, false);
        InnerMapiRequestHandlerWrapper wrapper = new InnerMapiRequestHandlerWrapper(request, nvReq, handler,
                runningRequests, this, yodaResponseInterrupter);
        // The entry goes into the map before the request starts, so an abort from another thread
        // during start still finds the wrapper.
        runningRequests.put(request, wrapper);
        networkService.exec(nvReq, wrapper);
    }

    @Override
    public MApiResponse execSync(MApiRequest request) {
        // Blocks the calling thread until the answer arrives. The request never enters
        // runningRequests, so abort cannot cancel it and no duplicate check applies.
        return MAPIConverter.transferResponse(networkService.execSync(MAPIConverter.convertRequest(request, false)));
    }

    @Override
    public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        // Removing the entry first means a second abort of the same request finds nothing and does
        // nothing.
        InnerMapiRequestHandlerWrapper wrapper = runningRequests.remove(request);
        if (wrapper != null) {
            networkService.abort(wrapper.nvReq);
        }
    }
}
