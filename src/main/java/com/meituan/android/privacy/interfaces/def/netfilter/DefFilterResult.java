package com.meituan.android.privacy.interfaces.def.netfilter;

import com.meituan.android.privacy.interfaces.INetFilter;

/**
 * The result DefNetFilter fills in: the URL as it came and as it may be sent.
 */
public class DefFilterResult implements INetFilter.IFilterResult {
    String mOriginURL;
    String mFilteredURL;
    int mStatusCode;
    long mSupportedPrivacyTypesForURL;

    @Override
    public String getOriginURL() {
        return mOriginURL;
    }

    @Override
    public String getFilteredURL() {
        return mFilteredURL;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public long getSupportedPrivacyTypesForURL() {
        return mSupportedPrivacyTypesForURL;
    }
}
