/*
 * One process-wide instance holds the business tokens and their policies plus the persisted
 * privacy mode. Construction opens the storage channel, loads the cached remote config text into
 * RemoteConfig, reads what the last run saved through FileConfig, and builds LaunchConfig from
 * both. Item and policy lookups go through LaunchConfig. startLooper follows later remote changes
 * and fetchSync re-reads the cache. Changing the privacy mode writes it to storage and tells the
 * registered listeners. additionalLaunchMaps writes items in the byte form FileConfig.readItemMap
 * reads back.
 */
package com.meituan.android.privacy.impl.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.privacy.impl.LogUtil;
import com.meituan.android.privacy.interfaces.PrivacyModeChangedListener;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The registered business tokens and their policies, and the privacy mode. The tokens come from
 * the remote config "privacy_config": {"token": {"permission": {"Locate.once": {policy}}, "api":
 * {...}}}; a token that isn't there is not registered, and the guard refuses it. The privacy mode
 * is kept in the "privacy_config" storage channel.
 */
public class ConfigStorage {

    static final String HORN_NAME = "privacy_config";
    private static final String KEY_PRIVACY_MODE = "privacy_mode";
    /**
     * volatile so the double-checked creation below publishes a fully built instance.
     */
    private static volatile ConfigStorage sInstance;

    public final CIPStorageCenter mCIPStorageCenter;
    private final RemoteConfig mRemoteConfig = new RemoteConfig();
    private final LaunchConfig mConfig;
    private final Set<PrivacyModeChangedListener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Hints shown with a permission dialog; the remote config names none.
     */
    public static class PermissionHints {
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static ConfigStorage getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (ConfigStorage.class) {
                if (sInstance == null) {
                    sInstance = new ConfigStorage(context);
                }
            }
        }
        return sInstance;
    }

    private ConfigStorage(Context context) {
        // The application context is preferred so the singleton does not hold an activity; the
        // given context is used if that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCIPStorageCenter = CIPStorageCenter.instance(app, HORN_NAME, 2);
        // Done before LaunchConfig is built, so it starts with whatever was cached; an empty cache
        // leaves no tokens and hash "".
        mRemoteConfig.update(Horn.accessCache(HORN_NAME));
        // FileConfig.load reads mCIPStorageCenter, so this must follow its assignment.
        mConfig = new LaunchConfig(mRemoteConfig, app, FileConfig.load(this), this);
    }

    /**
     * Follows the remote config from now on.
     */
    public void startLooper() {
        // A change with enable false is ignored, keeping the last items read.
        Horn.register(HORN_NAME, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String config) {
                if (enable) {
                    mRemoteConfig.update(config);
                }
            }
        });
    }

    /**
     * Reads the remote config again, for a check that found its token missing.
     */
    public void fetchSync() {
        mRemoteConfig.update(Horn.accessCache(HORN_NAME));
    }

    @Nullable
    public Item getBidItem(String token, boolean newRequest) {
        return mConfig.getBidItem(token, newRequest);
    }

    public PrivacyPolicy getPolicy(Item item, String permission, String api) {
        return mConfig.getPolicy(item, permission, api);
    }

    public boolean isPrivacyMode() {
        return mCIPStorageCenter.getBoolean(KEY_PRIVACY_MODE, false);
    }

    public void setPrivacyMode(boolean privacyOn) {
        // Setting the same value writes nothing and notifies no one.
        if (isPrivacyMode() == privacyOn) {
            return;
        }
        mCIPStorageCenter.setBoolean(KEY_PRIVACY_MODE, privacyOn);
        // The copy-on-write set lets a listener unregister itself during this loop without
        // breaking it.
        for (PrivacyModeChangedListener listener : mListeners) {
            listener.onPrivacyModeChanged(privacyOn);
        }
    }

    /**
     * Returns false, and adds nothing, when the listener is already registered.
     */
    public boolean registerPrivacyModeListener(@NonNull PrivacyModeChangedListener listener) {
        return mListeners.add(listener);
    }

    public void unregisterPrivacyModeListener(@NonNull PrivacyModeChangedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The items of the tokens used during the start, as FileConfig reads them back.
     */
    byte[] additionalLaunchMaps(Map<String, Item> items) {
        // Layout: an int count, then per entry the token string and the item's bytes; an empty map
        // gives just the count 0. An IOException yields an empty array.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ByteBuffer buf = ByteBuffer.allocate(0);
        try {
            out.writeInt(items.size());
            for (Map.Entry<String, Item> entry : items.entrySet()) {
                PrivacyPolicy.writeString(out, buf, entry.getKey());
                entry.getValue().toBytes(out, buf);
            }
            out.flush();
        } catch (IOException e) {
            return new byte[0];
        }
        return bytes.toByteArray();
    }

    /**
     * The remote config as last read.
     */
    private static class RemoteConfig implements Config {
        /**
         * Both fields are replaced whole, so readers see either the old map or the new one, never
         * a half-filled map.
         */
        private volatile Map<String, Item> mItems = Collections.emptyMap();
        private volatile String mHash = "";

        void update(String text) {
            // Null or empty text leaves the previous items and hash in place.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(text);
                Map<String, Item> items = new HashMap<>();
                Iterator<String> tokens = json.keys();
                while (tokens.hasNext()) {
                    String token = tokens.next();
                    // A token whose value is not an object throws, abandoning the whole update;
                    // since mItems is assigned only after the loop, the old items and hash stay.
                    JSONObject item = json.getJSONObject(token);
                    items.put(token, new Item(readPolicies(item.optJSONObject("permission")),
                            readPolicies(item.optJSONObject("api")), false));
                }
                mItems = items;
                // The hash is the hex form of String.hashCode of the text, so identical text
                // always gives the same hash.
                mHash = Integer.toHexString(text.hashCode());
            } catch (JSONException e) {
                LogUtil.log("privacy_config unreadable: " + e.getMessage());
            }
        }

        private static Map<String, PrivacyPolicy> readPolicies(JSONObject json) throws JSONException {
            Map<String, PrivacyPolicy> policies = new HashMap<>();
            if (json != null) {
                Iterator<String> names = json.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    // Each value is re-parsed from its text; a non-object value throws
                    // JSONException and aborts the update.
                    policies.put(name, PrivacyPolicy.fromJson(new JSONObject(json.get(name).toString())));
                }
            }
            return policies;
        }

        @Override
        public String getHash() {
            return mHash;
        }

        @Nullable
        @Override
        public Item getBidItem(String bizId, boolean withSigSysModel) {
            // A null token gives null instead of a map lookup.
            return bizId == null ? null : mItems.get(bizId);
        }

        @Override
        public PrivacyPolicy getPolicy(Item item, String permission, String api) {
            // The given item is paired with a fresh empty Item for PolicyImpl.
            return PolicyImpl.getPolicyInternal(permission, api, new Item(), item);
        }

        @Override
        public PermissionHints getPermissionHints(String api_name) {
            return null;
        }
    }
}
