/*
 * Holds one process-wide provider, null until config runs; volatile, so other threads see updates.
 */
package com.dianping.dataservice.mapi;

public class MApiServiceConfig {
    private static volatile MApiServiceProvider provider;

    public static void config(MApiServiceProvider mapiServiceProvider) {
        provider = mapiServiceProvider;
    }

    public static MApiServiceProvider getProvider() {
        return provider;
    }
}
