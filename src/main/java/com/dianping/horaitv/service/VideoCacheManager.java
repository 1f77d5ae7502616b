/*
 * Keeps one shared HTTP proxy cache server for video playback, built on first use from the
 * application context. getProxy builds the server again if the field is ever null.
 */
package com.dianping.horaitv.service;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dianping.horaitv.TvApplication;

public class VideoCacheManager {
    private static VideoCacheManager instance;
    private HttpProxyCacheServer proxy;

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }


    private VideoCacheManager() {
        init();

    }

    private void init(){
        // The cache limit is 1024 * 1024 * 512 = 536,870,912 bytes, which is 512 MiB.
        proxy = new HttpProxyCacheServer.Builder(TvApplication.instance())
                .maxCacheSize(1024 * 1024 * 512)
                .build();
    }


    public HttpProxyCacheServer getProxy() {
        if (proxy == null){
            init();
        }
        return proxy;
    }

}
