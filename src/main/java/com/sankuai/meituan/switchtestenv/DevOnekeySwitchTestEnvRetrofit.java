/*
 * Fetches the environment list and, for a given envId, that environment's URL info from a
 * switching service over Retrofit. Each request builds a fresh Retrofit against a base URL from
 * the "horai.envswitch.url" system property, or a fixed default. It creates the service proxy on
 * the calling thread and hands call creation to CallAsyncUtil, which enqueues it in the
 * background. The callbacks store each successful body in a static map before passing it to the
 * listener. Listener methods therefore run on whatever thread Retrofit delivers callbacks on.
 */
package com.sankuai.meituan.switchtestenv;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

class DevOnekeySwitchTestEnvRetrofit {

    /**
     * The last successful bodies of the list and URL requests; each is overwritten by every later
     * success and never cleared here.
     */
    static Map envMap;
    static Map envUrlMap;

    //获取环境列表
    static void getOnekeySwitchTestEnvList(final TestEnvListener listener) {
        Retrofit retrofit = null;
        try {
            // The base URL is resolved on every call, so changing the system property takes effect
            // on the next request.
            retrofit = DevOnekeySwitchTestEnvRetrofitFactory.getInstance(System.getProperty("horai.envswitch.url", "http://envswitch.example"));
        } catch (NullPointerException npe) {
            throw new NullPointerException(npe.getMessage());
        }
        if (retrofit == null) return;
        // Only the proxy is created here; the Call itself is created inside onCreateCall on the
        // AsyncTask thread.
        final DevOnekeySwitchTestEnvService service = retrofit.create(DevOnekeySwitchTestEnvService.class);
        CallAsyncUtil.enqueueCall(new CallAsyncUtil.CallCreator<Map>() {
            @Override
            public Call<Map> onCreateCall() {
                return service.getDevOnekeySwitchTestEnvList();
            }
        }, new DevOnekeySwitchTestEnvCallable(listener));
    }

    //获取切环境所需的url信息
    static void getOnekeySwitchTestEnvUrlList(final int envId, final TestEnvUrlListener listener) {
        Retrofit retrofit = null;
        try {
            retrofit = DevOnekeySwitchTestEnvRetrofitFactory.getInstance(System.getProperty("horai.envswitch.url", "http://envswitch.example"));
        } catch (NullPointerException npe) {
            throw new NullPointerException(npe.getMessage());
        }
        if (retrofit == null) return;
        final DevOnekeySwitchTestEnvService service = retrofit.create(DevOnekeySwitchTestEnvService.class);
        CallAsyncUtil.enqueueCall(new CallAsyncUtil.CallCreator<Map>() {
            @Override
            public Call<Map> onCreateCall() {
                // envId is captured in the closure and is also given to the callback, so failures
                // can report which environment they belong to.
                return service.getDevOnekeySwitchTestEnvUrlList(envId);
            }
        }, new DevOnekeySwitchTestEnvUrlCallable(listener, envId));
    }

    /**
     * Builds a new Retrofit each time with a URLConnection call factory and a Gson converter.
     * Responses are therefore parsed into raw Maps.
     */
    private static final class DevOnekeySwitchTestEnvRetrofitFactory {
        static Retrofit getInstance(String baseUrl) throws NullPointerException {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callFactory(UrlConnectionCallFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }


    /**
     * Notifies the listener of a successful response with a body, or of a network failure.
     */
    private static final class DevOnekeySwitchTestEnvCallable implements Callback<Map> {

        final TestEnvListener testEnvListener;

        DevOnekeySwitchTestEnvCallable(TestEnvListener testEnvListener) {
            this.testEnvListener = testEnvListener;
        }

        @Override
        public void onFailure(Call<Map> call, Throwable t) {
            if (testEnvListener != null) {
                testEnvListener.testEnvFailure();
            }
        }

        @Override
        public void onResponse(Call<Map> call, Response<Map> response) {
            // An unsuccessful response or a null body is dropped silently here: neither listener
            // method is called, and envMap keeps its old value.
            if (response != null && response.isSuccessful() && response.body() != null) {
                envMap = response.body();
                if (testEnvListener != null) {
                    testEnvListener.testEnvFinish(envMap);
                }
            }
        }
    }

    private interface DevOnekeySwitchTestEnvService {

        /**
         * Relative paths, resolved against the base URL passed to the factory; envId is sent as a
         * query parameter.
         */
        @GET("api/env/list")
        Call<Map> getDevOnekeySwitchTestEnvList();

        @GET("api/env/get")
        Call<Map> getDevOnekeySwitchTestEnvUrlList(@Query("envId") int envId);
    }

    /**
     * A network failure is reported along with its envId. An unsuccessful response or empty
     * body is reported the same way.
     */
    private static final class DevOnekeySwitchTestEnvUrlCallable implements Callback<Map> {

        final TestEnvUrlListener testEnvUrlListener;
        final int envId;

        DevOnekeySwitchTestEnvUrlCallable(TestEnvUrlListener testEnvUrlListener, int envId) {
            this.testEnvUrlListener = testEnvUrlListener;
            this.envId = envId;
        }

        @Override
        public void onFailure(Call<Map> call, Throwable t) {
            if (testEnvUrlListener != null) {
                testEnvUrlListener.testEnvFailure(envId);
            }
        }

        @Override
        public void onResponse(Call<Map> call, Response<Map> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                envUrlMap = response.body();
                if (testEnvUrlListener != null) {
                    testEnvUrlListener.testEnvUrlFinish(envUrlMap, envId);
                }
            } else if (testEnvUrlListener != null) {
                testEnvUrlListener.testEnvFailure(envId);
            }
        }
    }

    /**
     * Callback contract for the list request; testEnvFinish receives the same map stored in
     * envMap.
     */
    interface TestEnvListener {
        void testEnvFinish(Map map);

        void testEnvFailure();
    }

    /**
     * Callback contract for the URL request; both methods carry the envId the request was made
     * with.
     */
    interface TestEnvUrlListener {
        void testEnvUrlFinish(Map map, int envId);

        void testEnvFailure(int envId);
    }
}
