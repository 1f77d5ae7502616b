/*
 * Keeps a registry that maps an interface class name to condition keys and implementation class
 * names, loaded once by ensureMetaInfoLoaded and read by every lookup. Lookups either instantiate
 * the matching implementations right away (load, asyncLoad) or return a ServiceCreator that
 * instantiates them later. Both paths use the application context's class loader when one was set.
 * Background work runs on one lazily created single-thread executor, and failures go to the
 * OnErrorListener given to init instead of being thrown.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 服务加载器：根据接口类名和条件key查找并实例化已登记的实现类。
 *
 * {@link ServiceLoader#load} service入口
 */
public class ServiceLoader {
    /**
     * Created by runThread on first use; being single-threaded, it runs asyncInit and asyncLoad
     * tasks one at a time in submit order.
     */
    private static ExecutorService sExecutor;//nullable
    private static Context appContext;
    /**
     * Interface class name to (condition key to implementation class name). It is written inside
     * ensureMetaInfoLoaded and volatile so other threads see it once loadServices is true.
     */
    private static volatile Map<String, Map<String, String>> servicesMap;
    /**
     * Set to true at the end of the first ensureMetaInfoLoaded call even when loading threw, so a
     * failed load is not retried.
     */
    private static volatile boolean loadServices;
    /**
     * Keyed by implementation class name; releaseSingleton stores Void.class under a name to mark
     * it.
     */
    static volatile Map<String, Object> singletonMap;
    private static OnErrorListener errorListener;

    public static boolean isInited() {
        return loadServices;
    }


    /**
     * A null context or null application context is ignored and the previous value kept.
     */
    public static void setContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Map<String, Map<String, String>> servicesMap() {
        // Returns a two-level copy, so callers can change the result without touching the
        // registry; a null inner map becomes an empty one.
        ensureMetaInfoLoaded();

        Map<String, Map<String, String>> copyMap = new HashMap<>();
        if (servicesMap != null && !servicesMap.isEmpty()) {

            for (Map.Entry<String, Map<String, String>> entry : servicesMap.entrySet()) {
                Map<String, String> valueMap = new HashMap<>();
                if (entry.getValue() != null) {
                    valueMap.putAll(entry.getValue());
                }
                copyMap.put(entry.getKey(), valueMap);
            }
        }

        return copyMap;
    }

    public static interface OnErrorListener {
        void onError(Throwable throwable);
    }

    /**
     * Returns at once; init then runs on the service_loader thread.
     */
    public static void asyncInit(final Context context, final OnErrorListener listener) {
        runThread(new Runnable() {
            @Override
            public void run() {
                init(context, listener);
            }
        });

    }


    /**
     * Synchronized so concurrent first callers load only once; later calls return at the flag
     * check. Load errors are wrapped and passed to onError rather than thrown.
     */
    private static synchronized void ensureMetaInfoLoaded() {
        if (loadServices) {
            return;
        }

        try {
            getServicesMap();
            getSingletonMap();
        } catch (Throwable th) {
            onError(new RuntimeException("ServiceLoader fail to load meta info.", th));
        }


        // Empty fallbacks let getServiceMap and releaseSingleton dereference servicesMap without
        // null checks.
        if (servicesMap == null) {
            servicesMap = Collections.emptyMap();
        }
        if (singletonMap == null) {
            singletonMap = Collections.emptyMap();
        }

        loadServices = true;
    }

    private static void getServicesMap() {
    }

    private static void getSingletonMap() {
    }


    /**
     * 环境初始化
     *
     * @param context
     * @param errorListener
     */
    public static void init(Context context, OnErrorListener errorListener) {
        //在入口，异常监听记得要配置
        if (errorListener != null) {
            // A null listener keeps any listener set earlier.
            ServiceLoader.errorListener = errorListener;
        }

        setContext(context);//保证在使用Serviceloader之前，全局的Application对象被设置
        ensureMetaInfoLoaded();
    }

    private static ClassLoader getClassLoader() {
        // Read into a local once because setContext may replace appContext concurrently.
        Context context = appContext;
        return context == null ? ServiceLoader.class.getClassLoader() : context.getClassLoader();
    }


    /**
     * @see {@link ServiceLoader#ensureMetaInfoLoaded()}
     *
     * @param targetClass
     * @param condition
     * @return 不为空
     */
    private static Map<String, String> getServiceMap(String targetClass, String condition) {
        // Result cases, e.g. for {"a":"X","b":"Y"}: condition "b" gives {"b":"Y"}, an empty
        // condition gives the registry's own inner map, and "c" or an unknown interface gives an
        // empty map.
        ensureMetaInfoLoaded();

        Map<String, String> map = servicesMap.get(targetClass);
        if (map == null || map.isEmpty()) {
            return Collections.emptyMap();
        }
        if (TextUtils.isEmpty(condition)) {
            //返回所有实现
            return map;
        }
        String className = map.get(condition);
        if (TextUtils.isEmpty(className)) {
            //没有找到给定条件的实现子类
            return Collections.emptyMap();
        }
        return Collections.singletonMap(condition, className);
    }

    public static <T> ServiceCreator<T> getServiceCreator(Class<T> service, String condition) {
        if (service == null) {
            return null;
        }

        Map<String, String> serviceMap = getServiceMap(service.getName(), condition);
        if (!serviceMap.isEmpty()) {
            // With an empty condition the creator's key is empty, so its getService returns null
            // and callers must use getServiceByKey or getKeySet.
            return new ServiceCreator<T>(serviceMap, condition, getClassLoader());
        }
        return null;
    }


    /**
     * 初始化并加载某个接口定义下的实现子类
     *
     * @param service   接口定义的类名
     * @param condition 条件
     * @param <T>
     * @return 不为空
     */
    public static <T> List<T> load(Class<T> service, String condition) {
        // Passes a null args array to the varargs overload.
        return load(service, condition, (Object[]) null);
    }

    /**
     * 初始化并加载某个接口定义下的实现子类
     *
     * @param service   接口定义的类名
     * @param condition 子类的条件描述key
     * @param args      参数
     * @param <T>
     * @return 不为空
     *
     * @deprecated 可以使用{@link #getServiceCreator(Class, String)}替代
     */
    @Deprecated
    public static <T> List<T> load(Class<T> service, String condition, Object... args) {
        if (service == null) {
            return Collections.emptyList();
        }

        Map<String, String> serviceMap = getServiceMap(service.getName(), condition);
        if (serviceMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> list = new ArrayList<>(serviceMap.size());
        ClassLoader classLoader = getClassLoader();
        // Order follows the map's iteration order.
        for (Map.Entry<String, String> entry : serviceMap.entrySet()) {
            String className = entry.getValue();
            if (TextUtils.isEmpty(className)) {
                continue;
            }

            Object instance = InstanceCreator.getInstance(classLoader, className, args);
            // A class that cannot be instantiated is reported and skipped, so the list can hold
            // fewer entries than the map.
            if (instance == null) {
                onError(new Exception("serviceloader fail to create instance for key=" + entry.getKey()
                        + " className=" + className));
            } else {
                //noinspection unchecked
                list.add((T) instance);
            }
        }
        return list;
    }

    public interface Callback<T> {
        void onLoad(List<T> ret);
    }

    /**
     * 异步初始化并加载某个接口定义下的实现子类
     *
     * @param service   类名
     * @param condition 类的条件描述key
     * @param args      参数
     * @param <T>
     *
     * @deprecated 可以使用{@link #getServiceCreator(Class, String)}替代
     */
    @Deprecated
    public static synchronized <T> void asyncLoad(
            final Class<T> service, final String condition, final Callback<T> callback, final Object... args) {
        // new Handler() binds to the calling thread's Looper, and the callback is later posted
        // there, so a thread without one is rejected up front.
        if (Looper.myLooper() == null) {
            throw new RuntimeException("Thread lacks looper!");
        }
        final Handler handler = new Handler();
        runThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; only the callback is posted back to the caller's
                // thread.
                final List<T> objects = load(service, condition, args);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoad(objects);
                    }
                });
            }
        });
    }

    /**
     * 释放某个指定单例类
     *
     * @param service 接口定义的类名
     * @param key     子类的条件描述key
     */
    public static void releaseSingleton(Class<?> service, String key) {
        if (service == null) {
            return;
        }
        ensureMetaInfoLoaded();

        // Locks on the service Class object; the call does nothing when there is no map for the
        // interface or no class name for the key.
        synchronized (service) {
            Map<String, String> map = servicesMap.get(service.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            String className = map.get(key);
            if (TextUtils.isEmpty(className)) {
                return;
            }
            singletonMap.put(className, Void.class);
        }

    }

    /**
     * Synchronized so the executor is created only once.
     */
    private static synchronized void runThread(Runnable runnable) {
        if (sExecutor == null) {
            sExecutor = Jarvis.newSingleThreadExecutor("service_loader");
        }
        sExecutor.submit(runnable);
    }

    static void onError(Throwable throwable) {
        // Copied into a local so the check and the call see the same listener; with no listener
        // the error is dropped.
        OnErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(throwable);
        }
    }

}
