/*
 * Declares config reads: a hash, a nullable item per business id, an item's policy for a
 * permission and api, and permission hints per api.
 */
package com.meituan.android.privacy.impl.config;

import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;

/*package*/ interface Config {

    String getHash();

    @Nullable
    Item getBidItem(String bizId, boolean withSigSysModel);

    PrivacyPolicy getPolicy(Item item, String permission, String api);

    ConfigStorage.PermissionHints getPermissionHints(String api_name);
}
