/*
 * Sends each policy lookup to the callback stored in sImpl, or returns PrivacyPolicy.def() when
 * none is installed.
 */
package com.meituan.android.privacy.interfaces.config;

import android.support.annotation.NonNull;

public class PrivacyPolicyManager {

    public interface IPolicyCallback {
        PrivacyPolicy getPolicy(String bid, String permission, String api);
    }
    /**
     * This is volatile so that a callback installed on one thread is seen by lookups on other
     * threads.
     */
    public static volatile IPolicyCallback sImpl;

    @NonNull
    public static PrivacyPolicy getPolicy(String bid, String permission, String api) {
        if(sImpl != null) {
            return sImpl.getPolicy(bid, permission, api);
        }
        return PrivacyPolicy.def();
    }
}
