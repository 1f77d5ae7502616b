package com.meituan.android.privacy.interfaces;

import android.support.annotation.NonNull;

/**
 * Filters the privacy-relevant parts out of a URL before it is sent.
 */
public interface INetFilter {

    long supportedPrivacyTypesForURL(@NonNull String url);

    IFilterResult checkAndFilterURL(@NonNull String originURL);

    interface IFilterResult {
        String getOriginURL();

        String getFilteredURL();

        int getStatusCode();

        long getSupportedPrivacyTypesForURL();
    }
}
