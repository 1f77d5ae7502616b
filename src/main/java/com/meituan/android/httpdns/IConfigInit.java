/*
 * Contract for fetching configuration: given application context and channel, an implementation
 * reports the resulting ConfigBean through InitCallback.
 */
package com.meituan.android.httpdns;

import android.content.Context;

public interface IConfigInit {

    public static final String SERVICE_NAME = "ConfigInit";

    void fetchConfig(Context applicationContext, String channel, InitCallback initCallback);

    interface InitCallback {
        void onResult(HttpDnsBaseConfig.ConfigBean configBean);
    }
}
