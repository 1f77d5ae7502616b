package com.meituan.android.privacy.proxy;

import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;

/**
 * Runs a system call for a business only when the permission guard grants it every permission
 * the call needs and the business's policy allows the API; otherwise, or when the call throws,
 * the answer is null. A cacheable call whose policy names a cache time (seconds) answers from
 * MtSystemCallCache while the last system answer is younger than that.
 */
public class MtSystemCallManager {

    public interface SystemCall<T> {
        T call();
    }

    @Nullable
    public <T> T getSystemCallResult(String apiName, String bizKey, String[] permissions, SystemCall<T> call) {
        return getSystemCallResult(apiName, bizKey, permissions, call, true);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getSystemCallResult(String apiName, String bizKey, String[] permissions, SystemCall<T> call, boolean cacheable) {
        if (!PermissionHelper.hasPermission(bizKey, permissions)) {
            return null;
        }
        long cacheTime = 0;
        for (String permission : permissions) {
            PrivacyPolicy policy = PrivacyPolicyManager.getPolicy(bizKey, permission, apiName);
            if (!policy.isEnable()) {
                return null;
            }
            cacheTime = Math.max(cacheTime, policy.cacheTime);
        }
        MtSystemCallCache cache = MtSystemCallCache.getInstance();
        boolean useCache = cacheable && cacheTime > 0;
        if (useCache && !cache.checkExpired(apiName, cacheTime)) {
            return (T) cache.getCachedCallResult(apiName);
        }
        try {
            T result = call.call();
            if (useCache) {
                cache.updateCache(apiName, result);
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }
}
