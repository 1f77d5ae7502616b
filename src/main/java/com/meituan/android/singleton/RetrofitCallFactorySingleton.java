package com.meituan.android.singleton;

import android.app.Application;

import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetFactoryBuilder;

/**
 * Holds the app's network factory once it is set up.
 */
public class RetrofitCallFactorySingleton {
    private static volatile INetFactory netFactory;

    /**
     * The first factory given stays; later calls only see that it is initialised.
     */
    public static synchronized void init(Application application, INetFactory factory, INetFactoryBuilder builder) {
        if (netFactory == null) {
            netFactory = factory;
        }
        if (!netFactory.isInitialized()) {
            netFactory.init(builder != null ? builder : new INetFactoryBuilder().setAppContext(application));
        }
    }

    public static boolean isNetworkInitialized() {
        return netFactory != null && netFactory.isInitialized();
    }

    public static INetFactory getNetFactory() {
        return netFactory;
    }
}
