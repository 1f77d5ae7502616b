package com.dianping.dataservice.http.impl;

import android.content.Context;

import com.dianping.dataservice.http.HttpService;

/**
 * The http service that goes through the network layer (com.dianping.nvnetwork).
 */
public class NVDefaultHttpService implements HttpService {
    private final Context context;

    public NVDefaultHttpService(Context context) {
        this.context = context;
    }
}
