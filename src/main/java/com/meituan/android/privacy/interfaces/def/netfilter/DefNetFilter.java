/*
 * Supplies the process-wide network URL filter: getImpl returns whatever filter init last
 * installed, or else a default that leaves every URL unchanged and reports every privacy-type bit
 * as supported.
 */
package com.meituan.android.privacy.interfaces.def.netfilter;

import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.INetFilter;

public class DefNetFilter implements INetFilter {
    private static volatile INetFilter sNetFilter;

    @NonNull
    public static INetFilter getImpl() {
        // Until init is called, the holder class _Inner is first touched here, so the default
        // instance is only created when it is actually needed.
        return sNetFilter != null ? sNetFilter : _Inner.filter;
    }

    public static void init(@NonNull INetFilter filter) {
        sNetFilter = filter;
    }

    private static class _Inner {
        static DefNetFilter filter = new DefNetFilter();
    }

    private DefNetFilter() {
    }

    @Override
    public long supportedPrivacyTypesForURL(@NonNull String url) {
        return 2147483647L;
    }

    @Override
    public IFilterResult checkAndFilterURL(@NonNull String originURL) {
        DefFilterResult result = new DefFilterResult();
        result.mOriginURL = originURL;
        result.mFilteredURL = originURL;
        result.mStatusCode = 100;
        result.mSupportedPrivacyTypesForURL = 2147483647L;
        return result;
    }
}
