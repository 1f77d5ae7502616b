/*
 * Serves bid-item lookups during launch from a map and a not-registered set taken from the file
 * config, and passes misses on to the real config. Lookups made with newRequest set record which
 * tokens reached the real config, split into those that returned an item and those that did not.
 * save stores the items for the first group and the token names of the second, under
 * additional_launch and not_registered, and only in the main process. Hash and default policy come
 * from the file config; permission hints come from the real config.
 */
package com.meituan.android.privacy.impl.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.sankuai.common.utils.ProcessUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class LaunchConfig implements Config {

    private static final int S_CacheSize = 30;
    private static final String KEY_CONFIG = "config";
    private static final String KEY_STATUS = "reg_status";
    private static final String KEY_HASH = "hash";
    private static final String KEY_POLICY = "policy";
    private final LruCacheSet<String> mNotRegisteredTokensNew = new LruCacheSet<>(S_CacheSize);
    private final LruCacheSet<String> mAdditionalBid = new LruCacheSet<>(S_CacheSize);
    @NonNull
    private final Config mRealConfig;
    @NonNull
    private final Context mContext;
    private final FileConfig mFileConfig;
    private Map<String, Item> mLaunchMap;
    private Set<String> mNotRegisteredSet = Collections.emptySet();
    private final ConfigStorage mStorage;

    LaunchConfig(@NonNull Config realConfig, @NonNull Context context, @NonNull FileConfig fileConfig, ConfigStorage configStorage) {
        mRealConfig = realConfig;
        mContext = context;
        mFileConfig = fileConfig;
        mStorage = configStorage;
        mLaunchMap = mFileConfig.mLaunchPolicies;
        mNotRegisteredSet = mFileConfig.mNotRegistered;
    }

    /**
     * Builds a new map instead of adding to mLaunchMap, which starts out as the file config's own
     * map. For a key present in both, the entry from additionalLaunchMap wins because it is put
     * last. Its keys are also recorded so that save keeps them.
     */
    public void setAdditionalLaunchMap(Map<String, Item> additionalLaunchMap) {
        HashMap<String, Item> allLaunchMap = new HashMap<>();
        allLaunchMap.putAll(mLaunchMap);
        allLaunchMap.putAll(additionalLaunchMap);
        mLaunchMap = allLaunchMap;
        Set<String> keys = additionalLaunchMap.keySet();
        for (String key : keys) {
            mAdditionalBid.add(key, false);
        }
    }

    /**
     * Like setAdditionalLaunchMap, this merges into a fresh set, so the file config's set is left
     * unchanged.
     */
    public void appendNotRegisteredTokens(Set<String> notRegistered) {
        HashSet<String> merged = new HashSet<>();
        merged.addAll(mNotRegisteredSet);
        merged.addAll(notRegistered);
        mNotRegisteredSet = merged;
        for (String s : notRegistered) {
            mNotRegisteredTokensNew.add(s, false);
        }
    }

    @WorkerThread
    public void save() throws JSONException {
        if (!ProcessUtils.isMainProcess(mContext)) {
            return;
        }
        // Items are looked up again in the real config with newRequest false, so this pass records
        // nothing new. Tokens that now resolve to null are left out of what is stored.
        Map<String, Item> saving = new HashMap<>();
        Set<String> tokens = mAdditionalBid.snapshot();
        for (String token : tokens) {
            Item item = mRealConfig.getBidItem(token, false);
            if (item == null) {
                continue;
            }
            saving.put(token, item);
        }
        System.out.println("LDK: 启动过程中需要预先加载的配置: " + mAdditionalBid.toString());
        System.out.println("LDK: 启动过程中使用到的未注册配置: " + mNotRegisteredTokensNew.toString());
        mStorage.mCIPStorageCenter.setBytes("additional_launch", mStorage.additionalLaunchMaps(saving));
        mStorage.mCIPStorageCenter.setStringSet("not_registered", mNotRegisteredTokensNew.snapshot());
    }

    @Override
    public String getHash() {
        return mFileConfig.mHash;
    }

    @Override
    public ConfigStorage.PermissionHints getPermissionHints(String token) {
        return mRealConfig.getPermissionHints(token);
    }

    @Override
    public Item getBidItem(String token, boolean newRequest) {
        // Order matters here. A launch-map hit wins. A token in the not-registered set returns
        // null without asking the real config. Only after both checks is the real config queried.
        // For example, a token absent from both that the real config resolves with newRequest true
        // is added to mAdditionalBid.
        Item item = mLaunchMap.get(token);
        if (item != null) {
            return item;
        } else if (mNotRegisteredSet.contains(token)) {
            return null;
        }
        item = mRealConfig.getBidItem(token, newRequest);
        if (newRequest) {
            if (item != null) {
                mAdditionalBid.add(token, true);
            } else {
                mNotRegisteredTokensNew.add(token, true);
            }
        }
        return item;
    }

    @Override
    public PrivacyPolicy getPolicy(Item item, String permission, String api) {
        return PolicyImpl.getPolicyInternal(permission, api, mFileConfig.mDefault, item);
    }
}
