/*
 * Deprecated lazy singleton, created through a holder class, that only forwards the Yoda enable
 * flag to MapiConfig; init does nothing.
 */
package com.dianping.dataservice.mapi.utils;

@Deprecated
public class YodaConfig {

    private static final class InstanceHolder {
        private static final YodaConfig INSTANCE = new YodaConfig();

    }

    public static YodaConfig instance() {
        return InstanceHolder.INSTANCE;
    }

    private YodaConfig() {

    }

    public boolean isYodaEnable() {
        return MapiConfig.get().isYodaEnable();
    }

    public void init(){

    }
}
