/*
 * create returns a proxy whose methods each give a ServiceCall; nothing is sent until execute or
 * enqueue. execute finds the call factory, builds a Request from the method's annotations and
 * arguments, sends it down RealChain, and converts a 2xx body with the first converter factory.
 * enqueue runs execute on a shared thread pool and posts the answer or the failure to the main
 * looper. The builder's lists are copied at build, so changing a builder afterwards does not
 * affect an instance already built.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an interface of annotated methods into calls: the body goes through the converter, the
 * request through the interceptors in order, then to the call factory; enqueued calls answer on
 * the main thread, after the response interceptors, any of which may take the answer over.
 */
public final class Retrofit {
    /**
     * Shared by every Retrofit instance; a cached pool starts a new thread whenever none is idle,
     * so the number of enqueued calls running at once has no bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String baseUrl;
    /**
     * Set directly through Builder.callFactory(RawCall.Factory); when null, callFactoryKey names a
     * factory to fetch when a call runs.
     */
    private final RawCall.Factory callFactory;
    private final String callFactoryKey;
    private final List<Interceptor> interceptors;
    private final List<ResponseInterceptor> responseInterceptors;
    private final List<Converter.Factory> converterFactories;
    /**
     * Posts the results of enqueued calls to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Retrofit(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.callFactory = builder.callFactory;
        this.callFactoryKey = builder.callFactoryKey;
        // Copied, so interceptors added to the builder after build are not used.
        this.interceptors = new ArrayList<>(builder.interceptors);
        this.responseInterceptors = new ArrayList<>(builder.responseInterceptors);
        this.converterFactories = new ArrayList<>(builder.converterFactories);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Each call to an interface method returns a new, unsent ServiceCall that holds that
        // method and its arguments.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods that Object declares, such as equals, hashCode and toString, are
                // answered by the handler itself and are not turned into calls.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return new ServiceCall<>(method, args);
            }
        });
    }

    /**
     * A factory named by key is looked up when a call runs, so it may be created after this.
     */
    private RawCall.Factory callFactory() throws IOException {
        // A factory set directly takes precedence over the key.
        if (callFactory != null) {
            return callFactory;
        }
        INetFactory netFactory = RetrofitCallFactorySingleton.getNetFactory();
        // Both a missing net factory and one with no factory for the key fail the call with an
        // IOException, which enqueue delivers to onFailure.
        RawCall.Factory factory = netFactory == null ? null : netFactory.getCallFactory(callFactoryKey);
        if (factory == null) {
            throw new IOException("no call factory for " + callFactoryKey);
        }
        return factory;
    }

    private final class ServiceCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;

        ServiceCall(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @SuppressWarnings("unchecked")
        private Request buildRequest() throws IOException {
            // A method with both annotations is sent as POST, using the POST path.
            POST post = method.getAnnotation(POST.class);
            GET get = method.getAnnotation(GET.class);
            if (post == null && get == null) {
                throw new IllegalArgumentException("no http method on " + method.getName());
            }
            // A base without a path ("http://host") resolves as the root, as "http://host/" does.
            URI base = URI.create(baseUrl);
            if (base.getRawPath() == null || base.getRawPath().isEmpty()) {
                base = URI.create(baseUrl + "/");
            }
            String path = post != null ? post.value() : get.value();
            Annotation[][] annotations = method.getParameterAnnotations();
            // A @Url argument replaces the annotation path; if there are several, the last one
            // counts.
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Url) {
                        path = String.valueOf(args[i]);
                    }
                }
            }
            StringBuilder url = new StringBuilder(base.resolve(path).toString());
            RequestBody body = null;
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Body) {
                        Type type = method.getGenericParameterTypes()[i];
                        // Only the first converter factory is used, so a method with a @Body needs
                        // at least one added; the parameter's generic type chooses the converter.
                        body = ((Converter<Object, RequestBody>) converterFactories.get(0).requestBodyConverter(type)).convert(args[i]);
                    } else if (annotation instanceof Query && args[i] != null) {
                        url.append(url.indexOf("?") < 0 ? '?' : '&')
                                .append(URLEncoder.encode(((Query) annotation).value(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                    }
                }
            }
            // Only GET and POST are built; a GET still carries a @Body if one was given.
            return new Request.Builder().url(url.toString()).method(post != null ? "POST" : "GET", body).build();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Response<T> execute() throws IOException {
            // The factory is fetched before the request is built, so a missing factory fails
            // before any converter runs.
            final RawCall.Factory factory = callFactory();
            // Starts the interceptor chain at index 0; the null argument tells it to send its own
            // request.
            RawResponse raw = new RealChain(0, buildRequest(), factory).proceed(null);
            // A non-2xx answer is not converted: its raw body becomes the error body and body() is
            // null.
            if (raw.code() < 200 || raw.code() >= 300) {
                return Response.error(raw);
            }
            T body = null;
            if (raw.body() != null) {
                // The return type must be parameterized, for example Call<User>, whose first type
                // argument, User, picks the converter.
                Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                // A ResponseBody is handed over as it came, unconverted.
                body = type == ResponseBody.class ? (T) raw.body()
                        : (T) converterFactories.get(0).responseBodyConverter(type).convert(raw.body());
            }
            return new Response<>(raw, body);
        }

        @Override
        public Request request() {
            try {
                // Builds a fresh Request on each call; an IOException from the body converter is
                // rethrown as an unchecked IllegalStateException.
                return buildRequest();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            // Returns at once; execute runs on the shared pool.
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Response<T> response = execute();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs in the order the interceptors were added; the first one to
                                // return true ends the loop, and the callback is then not called
                                // here.
                                for (ResponseInterceptor interceptor : responseInterceptors) {
                                    if (interceptor.intercept(ServiceCall.this, response, callback)) {
                                        return;
                                    }
                                }
                                callback.onResponse(ServiceCall.this, response);
                            }
                        });
                    } catch (final Throwable t) {
                        // Any Throwable from execute, checked or not, including converter and
                        // interceptor errors, goes to onFailure on the main thread; the response
                        // interceptors do not see it.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(ServiceCall.this, t);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * One link of the interceptor chain; index is the position of the next interceptor to run.
     */
    private final class RealChain implements Interceptor.Chain {
        private final int index;
        private final Request request;
        private final RawCall.Factory factory;

        RealChain(int index, Request request, RawCall.Factory factory) {
            this.index = index;
            this.request = request;
            this.factory = factory;
        }

        @Override
        public Request request() {
            return request;
        }

        /**
         * A null request means this chain's own; the last link hands it to the call factory.
         */
        @Override
        public RawResponse proceed(Request next) throws IOException {
            Request current = next == null ? request : next;
            // With two interceptors, chain 0 calls interceptor 0 with chain 1, whose proceed calls
            // interceptor 1 with chain 2; chain 2's proceed sends the request through the factory.
            // An interceptor that never calls proceed answers the call itself.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new RealChain(index + 1, current, factory));
            }
            return factory.get(current).execute();
        }
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private String callFactoryKey;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<ResponseInterceptor> responseInterceptors = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Takes precedence over a key set with the other callFactory method.
         */
        public Builder callFactory(RawCall.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        /**
         * One of the INetFactory keys (okhttp, oknv, …).
         */
        public Builder callFactory(String key) {
            this.callFactoryKey = key;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addResponseInterceptor(ResponseInterceptor interceptor) {
            responseInterceptors.add(interceptor);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Retrofit build() {
            // Only the base url is checked here; a missing call factory shows up when a call runs,
            // and a missing converter when one is first needed.
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new Retrofit(this);
        }
    }
}
