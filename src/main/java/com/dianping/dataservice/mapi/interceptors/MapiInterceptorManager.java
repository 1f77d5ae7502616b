/*
 * Holds the process-wide registries of mapi interceptors and wires the standard interceptor
 * sequence into an NVDefaultNetworkService builder. Callers register MapiInterceptor instances in
 * a pre list or a post list. Two fixed RxInterceptors, placed in the chain by
 * setupNVNetworkService, take a snapshot of those lists on each request. They run every request
 * hook in registration order and every response hook in reverse. Response interrupters and
 * id-keyed preset interceptors are only stored and handed back to callers. The registries are
 * concurrent collections, so registration can happen while requests are in flight.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;
import com.dianping.dataservice.mapi.impl.UpdateNewTokenListener;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func1;

public class MapiInterceptorManager {

    /**
     * Copy-on-write lists let requests iterate without locking while registrations change; each
     * add copies the backing array, which fits rare writes.
     */
    private final CopyOnWriteArrayList<MapiInterceptor> preMapiInterceptors = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<MapiInterceptor> postMapiInterceptors = new CopyOnWriteArrayList<>();

    /**
     * Handed out directly by getMapiResponseInterrupters; this class never invokes them itself.
     */
    private final CopyOnWriteArrayList<MapiResponseInterrupter> responseInterrupters = new CopyOnWriteArrayList<>();

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException, and the try
     * blocks in the preset methods absorb it.
     */
    private final ConcurrentHashMap<String, RxInterceptor> presetRxInterceptors = new ConcurrentHashMap<>();

    private final RxInterceptor preMapiRxInterceptor = new RxInterceptor() {
        @Override
        public Observable<Response> intercept(final RxChain chain) {
            // Copying the list fixes the interceptor set for this call, so the response pass below
            // runs exactly the interceptors that saw the request, even if one is added or removed
            // in the meantime.
            final List<MapiInterceptor> interceptors = new ArrayList<>(preMapiInterceptors);
            return chain.proceed(processRequest(interceptors, chain.request()))
                    .map(new Func1<Response, Response>() {
                        @Override
                        public Response call(Response response) {
                            // Runs on each response emitted downstream, applying interceptors
                            // last-first: with A registered before B, the request passes A then B
                            // and the response passes B then A.
                            return processResponse(interceptors, response);
                        }
                    });
        }
    };

    private final RxInterceptor postMapiRxInterceptor = new RxInterceptor() {
        @Override
        public Observable<Response> intercept(final RxChain chain) {
            // Same snapshot rule as the pre hook, applied to the post list.
            final List<MapiInterceptor> interceptors = new ArrayList<>(postMapiInterceptors);
            return chain.proceed(processRequest(interceptors, chain.request()))
                    .map(new Func1<Response, Response>() {
                        @Override
                        public Response call(Response response) {
                            return processResponse(interceptors, response);
                        }
                    });
        }
    };


    private MapiInterceptorManager() {
    }

    /**
     * Created lazily on the first call through the holder class, whose static initialization the
     * JVM performs once and thread-safely.
     */
    public static MapiInterceptorManager instance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final MapiInterceptorManager INSTANCE = new MapiInterceptorManager();
    }

    /**
     * 注册 mapi 前置拦截器，在 mapi 核心逻辑之前执行
     *
     * @param interceptor 拦截器实现
     * @return 当前实例，可链式调用
     */
    public MapiInterceptorManager addPreMapiInterceptor(MapiInterceptor interceptor) {
        // Duplicates are detected with equals, so registering the same interceptor twice keeps one
        // entry and gives one invocation per request.
        if (!preMapiInterceptors.contains(interceptor)) {
            preMapiInterceptors.add(interceptor);
        }
        return this;
    }

    public MapiInterceptorManager removePreMapiInterceptor(MapiInterceptor interceptor) {
        preMapiInterceptors.remove(interceptor);
        return this;
    }

    /**
     * 注册 mapi 后置拦截器，在 mock 拦截器及 mapi 核心逻辑之后执行。
     *
     * @param interceptor 拦截器实现
     * @return 当前实例，可链式调用
     */
    public MapiInterceptorManager addPostMapiInterceptor(MapiInterceptor interceptor) {
        // Same equals-based duplicate check as the pre list; removing an interceptor that is not
        // registered changes nothing.
        if (!postMapiInterceptors.contains(interceptor)) {
            postMapiInterceptors.add(interceptor);
        }
        return this;
    }

    public MapiInterceptorManager removePostMapiInterceptor(MapiInterceptor interceptor) {
        postMapiInterceptors.remove(interceptor);
        return this;
    }

    /**
     * 注册 mapi 结果处理拦截器。
     *
     * @param interrupter 拦截器
     * @return 当前实例，可链式调用
     */
    public MapiInterceptorManager addResponseInterrupter(MapiResponseInterrupter interrupter) {
        if (!responseInterrupters.contains(interrupter)) {
            responseInterrupters.add(interrupter);
        }
        return this;
    }

    public MapiInterceptorManager removeResponseInterrupter(MapiResponseInterrupter interrupter) {
        responseInterrupters.remove(interrupter);
        return this;
    }


    /**
     * 注册 mapi 预设拦截器
     *
     * @param interceptorId 拦截器 id
     * @param interceptor   拦截器实现
     * @return 当前实例，可链式调用
     */
    @Deprecated
    public MapiInterceptorManager registerPresetRxInterceptor(String interceptorId, RxInterceptor interceptor) {
        try {
            // A null id or interceptor makes put throw; the exception is printed, the registry
            // stays unchanged, and the builder still returns this.
            presetRxInterceptors.put(interceptorId, interceptor);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 移除指定 id 的预设拦截器
     *
     * @param interceptorId 拦截器 id
     * @return 当前实例，可链式调用
     */
    @Deprecated
    public MapiInterceptorManager unregisterPresetRxInterceptor(String interceptorId) {
        try {
            presetRxInterceptors.remove(interceptorId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 根据拦截器 id 获得注册的拦截器
     *
     * @param interceptorId id
     * @return 注册的拦截器，未注册返回 null
     */
    public RxInterceptor getPresetRxInterceptorByName(String interceptorId) {
        try {
            // A null id also lands in the catch and yields null, the same answer as an unknown id.
            return presetRxInterceptors.get(interceptorId);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 获得注册的 mapi 结果处理拦截器
     *
     * @return 拦截器
     */
    public List<MapiResponseInterrupter> getMapiResponseInterrupters() {
        // Returns the live list, not a copy: changes made through it alter the registry, and later
        // registrations show up in a list already handed out.
        return responseInterrupters;
    }

    /**
     * 向 NVDefaultNetworkService 注册标准的 mapi 请求拦截器
     *
     * @param context          上下文
     * @param networkBuilder   NVDefaultNetworkService 的构建器
     * @param preProcessor     Mapi 请求预处理器，对应的拦截器为 MapiRequestPreProcessInterceptor
     * @param networkInfo      网络类型回调，对应的拦截器为 MapiProtocolInterceptor
     * @param newTokenListener 新 token 通知回调，对应的拦截器为 MapiProtocolInterceptor
     * @param logoutListener   用户退出登录回调，对应的拦截器为 MapiProtocolInterceptor
     * @see NVDefaultNetworkService
     */
    public NVDefaultNetworkService.Builder setupNVNetworkService(Context context, NVDefaultNetworkService.Builder networkBuilder, BasicMApiRequest.ProcessRequestHandler preProcessor,
                                                                 NetworkInfoHelper networkInfo, UpdateNewTokenListener newTokenListener,
                                                                 ResponseUnauthorizedListener logoutListener) {
        // Adds interceptors in a fixed sequence: the pre-list hook, the pre-processor, protocol
        // encoding, the shared mock interceptor, the per-request post-processor, the post-list
        // hook, four named placeholders, the risk processor, and last the yoda header cleaner. A
        // new protocol interceptor is created on each call, so each service built here gets its
        // own token state, while every service shares the two list hooks.
        return networkBuilder
                .addRxInterceptor(preMapiRxInterceptor)
                .addRxInterceptor(new MapiRequestPreProcessInterceptor(preProcessor))
                .addRxInterceptor(new MapiProtocolInterceptor(networkInfo, newTokenListener, logoutListener))
                .addRxInterceptor(RxNVNetworkMockInterceptor.instance())
                .addRxInterceptor(new MapiRequestPostProcessInterceptor())
                .addRxInterceptor(postMapiRxInterceptor)
                // 预留的占位拦截器
                .addRxInterceptor(new RxInterceptorPlaceholder("backup_1"))
                .addRxInterceptor(new RxInterceptorPlaceholder("backup_2"))
                .addRxInterceptor(new RxInterceptorPlaceholder("buff_preload"))
                .addRxInterceptor(new RxInterceptorPlaceholder("fetch_preload"))
                .addRxInterceptor(new RiskProcessInterceptor(context))
                .addRxInterceptor(new FixYodaInterceptor());
    }

    private Request processRequest(List<MapiInterceptor> interceptors, Request request) {
        // Each interceptor receives the previous one's output; one that throws is skipped, and the
        // request it was given continues down the list.
        for (int i = 0; i < interceptors.size(); i++) {
            try {
                request = interceptors.get(i).processRequest(request);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    private Response processResponse(List<MapiInterceptor> interceptors, Response response) {
        // Walks backwards so response handling mirrors the request order; an interceptor that
        // throws leaves the response as it was.
        for (int i = interceptors.size() - 1; i >= 0; i--) {
            try {
                response = interceptors.get(i).processResponse(response);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Hook pair run by the pre or post list interceptors: processRequest on the way out and
     * processResponse on each response emitted back.
     */
    public interface MapiInterceptor {
        Request processRequest(Request request);

        Response processResponse(Response response);
    }

    /**
     * Predicate that callers can query through the registered list; nothing in this class calls
     * it.
     */
    public interface MapiResponseInterrupter {
        boolean shouldInterruptMapiResponse(MApiService service, MApiRequest request, RequestHandler handler, MApiResponse response);
    }

}
