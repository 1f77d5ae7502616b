/*
 * Resolves the DNS listener and config-init hooks for the package. A value stored through a setter
 * wins; otherwise each getter returns the first implementation the service loader finds under its
 * key, or null if there is none.
 */
package com.meituan.android.httpdns;

import android.content.Context;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class HttpDnsRuntime {

    /**
     * Volatile so that a hook set on one thread is seen by getters on other threads; null means
     * fall back to the lookup.
     */
    private static volatile IDnsListener sDnsListener;
    private static volatile IConfigInit sConfigInit;

    public static void setDnsListener(IDnsListener dnsListener) {
        sDnsListener = dnsListener;
    }
    public static IDnsListener getDnsListener(Context context) {
        // Read once into a local so that the check and the return see the same value even if the
        // setter runs concurrently.
        IDnsListener listener = sDnsListener;
        if(listener != null) {
            return listener;
        }
        // The loader gets a context only before it is inited; once inited, the passed context is
        // ignored.
        if(!ServiceLoader.isInited()) {
            ServiceLoader.setContext(context);
        }
        // The result is not stored in the static field, so every call without a set listener
        // repeats this lookup.
        List<IDnsListener> listeners = ServiceLoader.load(IDnsListener.class, "DnsListener");
        if(listeners != null && listeners.size() > 0) {
            return listeners.get(0);
        }
        return null;
    }

    public static void setConfigInit(IConfigInit configInit){
        sConfigInit = configInit;
    }

    public static IConfigInit getConfigInit(Context context) {
        IConfigInit configInit = sConfigInit;
        if(configInit != null) {
            return configInit;
        }
        if(!ServiceLoader.isInited()) {
            ServiceLoader.setContext(context);
        }
        List<IConfigInit> configInits = ServiceLoader.load(IConfigInit.class, "ConfigInit");
        if(configInits != null && configInits.size() > 0){
            return configInits.get(0);
        }
        return null;
    }
}
