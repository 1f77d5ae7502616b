/*
 * Holds one process-wide location interceptor in a static field; LocationCacheManager.getCache
 * applies it whenever it is non-null and stores its output back into the memory cache.
 */
package com.meituan.android.privacy.locate;

import com.meituan.android.common.locate.MtLocation;

public class LocationConfig {

    private static ILocationInterceptor locationInterceptor;

    /**
     * 定位拦截器，用于外部处理定位信息
     */
    public interface ILocationInterceptor {

        /**
         * 对定位信息进行处理，可以替换其中的信息
         *
         * @param mtLocation 原始的定位信息
         * @return 拦截器处理过的定位信息，不建议返回null
         */
        MtLocation intercept(MtLocation mtLocation);
    }

    /**
     * 设置定位拦截器，作用域是进程级别
     *
     * @param interceptor 定位拦截器
     */
    public static void setLocationInterceptor(ILocationInterceptor interceptor) {
        // Passing null turns interception off, since getCache skips a null interceptor.
        locationInterceptor = interceptor;
    }

    public static ILocationInterceptor getLocationInterceptor() {
        return locationInterceptor;
    }

}
