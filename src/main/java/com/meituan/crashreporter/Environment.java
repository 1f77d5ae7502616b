/*
 * Collects the client details attached to crash reports: device and OS fields fixed at
 * construction, a lazily cached screen size, and config values read on each call. Callers add
 * extras, either fixed values or getters evaluated per report, and register CrashInfoProvider
 * instances. getExtra merges the extras over the config's crash option JSON, and getExtraInfo
 * merges every provider's map. The extras map and the provider list are each guarded by locking on
 * themselves, since registration and report building can run on different threads.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端环境封装
 */

public class Environment {

    /**
     * Weak so this object never keeps the context alive; every reader must handle a cleared
     * reference.
     */
    private WeakReference<Context> contextWeakRef;

    private CrashReporterConfig config;

    public boolean extraInfoEnable;

    public String sdkVersion;

    public String os;

    public String osVersion;

    public String deviceType;

    public String deviceProvider;

    private String sc;

    private String deviceId;

    private static final String DEFAULT_DEVICE_ID = "DeviceId0";

    private Map<String, Object> extras = new HashMap<>();

    private final ArrayList<CrashInfoProvider> infoProviders = new ArrayList<>();

    public Environment(Context context, CrashReporterConfig config) {
        // Read once here, so later changes in the config's answer are not seen.
        extraInfoEnable = config.isExtraInfoEnable();
        contextWeakRef = new WeakReference<>(context);
        this.config = config;
        os = "Android";
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = "4.1.19";
        deviceProvider = Build.MANUFACTURER;
        deviceType = Build.MODEL;
    }

    /**
     * Falls back to the global context provider when the weak reference is absent or cleared.
     */
    Context getContext() {
        if (contextWeakRef != null) {
            Context context = contextWeakRef.get();
            if (context != null) {
                return context;
            }
        }

        return ContextProvider.getInstance().getContext();
    }

    public String getBuildVersion() {
        if (config != null) {
            return config.getBuildVersion();
        }

        return "";
    }

    /**
     * Caches only a successful result, e.g. "1080*2340" for a 1080 by 2340 pixel display. If the
     * context is gone it returns an empty string without caching, so a later call can still
     * compute the value.
     */
    public final String getSc() {
        if (!TextUtils.isEmpty(sc)) {
            return sc;
        }

        if (contextWeakRef != null) {
            Context context = contextWeakRef.get();
            if (context != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                sc = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
                return sc;
            }
        }

        return "";
    }

    public String getCrashOption() {
        if (config != null) {
            return config.getCrashOption();
        }

        return "";
    }



    public String getAppnmForFlashback() {
        if (config != null) {
            return config.getAppNameForFlashBack();
        }
        return "";
    }



    public int getFDThreshold() {
        if (config != null) {
            return config.getFDThreshold();
        }

        return 0;
    }

    /**
     * Returns "unknown" when the context has been collected.
     */
    public final String getNet() {
        if (contextWeakRef != null) {
            Context context = contextWeakRef.get();
            if (context != null) {
                return NetWorkUtils.getNetWorkTypeForCrashAndSniffer(context);
            }

        }

        return "unknown";
    }

    public String getProcessName() {

        if (config != null) {
            return config.getProcessName();
        }

        return "";
    }

    public void addExtra(String key, Object value) {
        synchronized (extras) {
            extras.put(key, value);
        }
    }

    /**
     * Shares the map with the plain value overload, so a key added through either one replaces the
     * other's entry.
     */
    public void addExtra(String key, ExtraGetter extraGetter) {
        synchronized (extras) {
            extras.put(key, extraGetter);
        }
    }

    public JSONObject getExtra() {
        JSONObject extra;
        try {
            extra = new JSONObject(getCrashOption());
        } catch (JSONException jsonException) {
            extra = new JSONObject();
        }

        // Copies under the lock and runs getters outside it, so a slow or blocking getter never
        // holds up addExtra.
        Map<String, Object> snapshot;
        synchronized (extras) {
            snapshot = new HashMap<>(extras);
        }
        for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
            // Each entry is isolated: a throwing getter or a rejected value drops only that key,
            // and the remaining entries are still added.
            try {
                // Getters run on every call, so the value reflects the moment the report is built;
                // a key that also appears in the crash option JSON is overwritten here.
                if (entry.getValue() instanceof ExtraGetter) {
                    extra.put(entry.getKey(), ((ExtraGetter) entry.getValue()).onGetExtra());
                } else {
                    extra.put(entry.getKey(), entry.getValue());
                }
            } catch (Throwable e) {
            }
        }
        return extra;
    }


    public JSONObject getExtraInfo(String logPath,boolean isJavaCrash) {
        JSONObject result = new JSONObject();
        // Providers run while the lock is held, so register and unregister wait until every
        // provider has answered; a provider later in the list overwrites earlier ones on shared
        // keys.
        synchronized (infoProviders) {
            for (CrashInfoProvider crashInfoProvider : infoProviders) {
                try {
                    // A provider that throws, or that returns a null map, contributes nothing, and
                    // the remaining providers still run.
                    Map<String, Object> info = crashInfoProvider.getCrashInfo(logPath,isJavaCrash);
                    for (Map.Entry<String, Object> entry : info.entrySet()) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }

    void registerCrashInfoProvider(CrashInfoProvider crashInfoProvider) {
        synchronized (infoProviders) {
            infoProviders.add(crashInfoProvider);
        }
    }

    /**
     * Removes only the first equal entry, so a provider registered twice needs two calls to be
     * fully removed.
     */
    void unRegisterCrashInfoProvider(CrashInfoProvider crashInfoProvider) {
        synchronized (infoProviders) {
            infoProviders.remove(crashInfoProvider);
        }
    }

    public interface ExtraGetter<T> {
        T onGetExtra();
    }

}
