package com.dianping.dataservice.http.impl;

import android.content.Context;

import com.dianping.dataservice.http.HttpService;

import java.util.concurrent.Executor;

/**
 * The http service that runs its work on the executor it is given.
 */
public class DefaultHttpService implements HttpService {
    private final Context context;
    private final Executor executor;

    public DefaultHttpService(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }
}
