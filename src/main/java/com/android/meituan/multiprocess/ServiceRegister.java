/*
 * Keeps two registries keyed by module name and process name: one for module manager objects and
 * one for binder implementations. Registration calls both fetchers once, right away, and stores
 * their results, so lookups return those stored objects rather than calling the fetchers again.
 * Reads and writes of both maps hold the class lock, and an empty name on either side makes
 * registration a no-op and lookups return null.
 */
package com.android.meituan.multiprocess;

import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegister {

    private final static Map<String, BaseModuleManager> SERVICE_FETCHERS = new HashMap<>();
    private final static Map<String, IBinder> SERVICE_IMP_FETCHERS = new HashMap<>();

    public interface ServiceFetcher<T extends BaseModuleManager> {
        T getService(String processName);
    }

    public interface ServiceImpFetcher<T extends IBinder> {
        T getServiceImpletement(String processName);
    }

    /**
     * Both fetchers receive the module name, not the process name, and run while the lock is held;
     * registering the same pair again replaces both earlier entries, and a null fetcher throws
     * NullPointerException.
     */
    static <T> void registerService(String modulename, String processName, ServiceFetcher<? extends BaseModuleManager> localPrivateFetcher, ServiceImpFetcher<? extends IBinder> remotePrivateFetcher) {
        String key = getKey(modulename, processName);
        if (key == null) {
            return;
        }
        synchronized (ServiceRegister.class) {
            SERVICE_FETCHERS.put(key, localPrivateFetcher.getService(modulename));
            SERVICE_IMP_FETCHERS.put(key, remotePrivateFetcher.getServiceImpletement(modulename));
        }
    }

    private static String getKey(String modulename, String processName) {
        if (TextUtils.isEmpty(modulename) || TextUtils.isEmpty(processName)) {
            return null;
        }
        // For example, module "pay" and process "main" give the key "pay_main".
        return String.format("%s_%s", modulename, processName);
    }

    static Object getService(String modulename, String processName) {
        String key = getKey(modulename, processName);
        if (key == null) {
            return null;
        }
        synchronized (ServiceRegister.class) {
            return SERVICE_FETCHERS.get(key);
        }
    }

    static IBinder getServiceImpletement(String modulename, String processName) {
        String key = getKey(modulename, processName);
        if (key == null) {
            return null;
        }
        synchronized (ServiceRegister.class) {
            return SERVICE_IMP_FETCHERS.get(key);
        }
    }
}
