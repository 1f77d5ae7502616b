/*
 * Lazily builds one Retrofit client whose calls go through DDCallFactory, and exposes a single GET
 * that downloads a body from a given URL. The base URL is read from a system property once, when
 * the instance is first made.
 */
package com.meituan.met.mercury.load.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;

/**
 * The loader's requests, sent through DDCallFactory. Downloads name their whole URL; the base
 * (setting horai.mercury.baseUrl) only resolves relative ones.
 */
public class DDLoaderRetrofit {

    /**
     * volatile so that the double-checked creation in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile DDLoaderRetrofit sInstance;

    private final Service service;

    interface Service {
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    private DDLoaderRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("horai.mercury.baseUrl", "http://127.0.0.1/"))
                .callFactory(DDCallFactory.getInstance())
                .build();
        service = retrofit.create(Service.class);
    }

    public static DDLoaderRetrofit getInstance() {
        if (sInstance == null) {
            synchronized (DDLoaderRetrofit.class) {
                if (sInstance == null) {
                    sInstance = new DDLoaderRetrofit();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns a Call that has not run yet; the caller executes or enqueues it.
     */
    public Call<ResponseBody> download(String url) {
        return service.download(url);
    }
}
