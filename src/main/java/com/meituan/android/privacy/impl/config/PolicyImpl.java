/*
 * Resolves a privacy policy for a bid token: it looks up the token's item in the shared
 * ConfigStorage, then asks the storage for the policy matching permission and api. There is one
 * instance, created lazily by the _Inner holder class when getInstance first runs.
 */
package com.meituan.android.privacy.impl.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;

public class PolicyImpl implements PrivacyPolicyManager.IPolicyCallback {

    public static PolicyImpl getInstance() {
        return _Inner.impl;
    }

    private PolicyImpl() {
    }

    @Override
    public PrivacyPolicy getPolicy(String policyBId, String permission, String api) {
        // Without a context no storage can be opened, so the default from PrivacyPolicy.def is
        // returned instead.
        Context context = PermissionGuard.Instance.guard.getContext(null);
        if (context == null) {
            return PrivacyPolicy.def();
        }
        ConfigStorage storage = ConfigStorage.getInstance(context);
        // newRequest is false here, and a null item is passed on to getPolicy unchanged.
        Item item = storage.getBidItem(policyBId, false);
        return storage.getPolicy(item, permission, api);
    }

    /**
     * Lookup order is the item's own policy, then the default item's, then a newly constructed
     * PrivacyPolicy, so null is never returned. A null permission or api is matched as "".
     */
    public static PrivacyPolicy getPolicyInternal(String permission, String api, @NonNull Item defaultItem, @Nullable Item item) {
        if (permission == null) {
            permission = "";
        }
        if (api == null) {
            api = "";
        }
        if (item != null) {
            PrivacyPolicy itemPolicy = item.getPolicy(permission, api);
            if (itemPolicy != null) {
                return itemPolicy;
            }
        }
        PrivacyPolicy defaultItemPolicy = defaultItem.getPolicy(permission, api);
        if (defaultItemPolicy != null) {
            return defaultItemPolicy;
        }
        return new PrivacyPolicy();
    }


    /**
     * The JVM initializes this holder only on first access, and class initialization runs once
     * even with concurrent callers.
     */
    private static class _Inner {
        private static PolicyImpl impl = new PolicyImpl();
    }
}
