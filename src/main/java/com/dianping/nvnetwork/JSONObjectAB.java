/*
 * A JSONObject holding a "sharkABTest" key is treated as an A/B config that applies until
 * "sharkABTestExpires" and only to the app versions listed in "sharkABTestClientVersion". When
 * such a config is no longer valid, the four overridden opt getters first read the key name +
 * "_old". If that is absent and name + "_invalid" exists, they return the fallback; otherwise they
 * read the plain key. Other JSONObject getters are not overridden and always read plain keys.
 */
package com.dianping.nvnetwork;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dianping.nvnetwork.util.NetWorkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectAB extends JSONObject {
    private boolean isABConfig = false;
    /**
     * Captured once at construction, so expiry is judged at creation time and not at each read.
     */
    private long currentTimeStamp = System.currentTimeMillis();
    private long sharkABTestExpires;
    private boolean isVersionValid = false;
    private static final String SUFFIX_INVALID = "_invalid";
    private static final String SUFFIX_OLD = "_old";

    public JSONObjectAB(@NonNull String json) throws JSONException {
        super(json);
        this.isABConfig = has("sharkABTest");
        if (isABConfig) {
            // super.optLong is called because the override would see sharkABTestExpires still at
            // 0, judge the config expired, and read "_old" keys. A missing expiry becomes
            // Long.MAX_VALUE, so the config never expires by time.
            sharkABTestExpires = super.optLong("sharkABTestExpires", Long.MAX_VALUE);
            //生效的app版本号
            try {
                // With no version list, the config counts as valid for every version. With a list,
                // validity requires an exact string match with NVGlobal.appVersion().
                JSONArray sharkABTestClientVersion = super.optJSONArray("sharkABTestClientVersion");
                if (sharkABTestClientVersion != null) {
                    for (int i = 0; i < sharkABTestClientVersion.length(); i++) {
                        String version = sharkABTestClientVersion.getString(i);
                        if (version.equals(NVGlobal.appVersion())) {
                            isVersionValid = true;
                            break;
                        }
                    }
                } else {
                    isVersionValid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                NetWorkLog.w("isVersionValid has some error: " + e.getMessage());
                // Any error while reading the list counts as valid, so a malformed list does not
                // switch readers to "_old" values.
                isVersionValid = true;
            }
        }
    }

    private boolean isAbInValid() {
        //如果是AB配置，并且有效期过了，或版本不对
        return isABConfig && (currentTimeStamp > sharkABTestExpires || !isVersionValid);
    }

    @Override
    public boolean optBoolean(@Nullable String name, boolean fallback) {
        // "_old" is checked before "_invalid". Example: after expiry, {"x":true,"x_old":false}
        // returns false for "x"; with only "x_invalid" present, the fallback is returned.
        if (isAbInValid()) {
            String oldKey = name + SUFFIX_OLD;
            if (has(oldKey)) {
                return super.optBoolean(oldKey, fallback);
            }
            String invalidKey = name + SUFFIX_INVALID;
            if (has(invalidKey)) {
                return fallback;
            }
        }
        return super.optBoolean(name, fallback);
    }

    @Override
    public int optInt(@Nullable String name, int fallback) {
        if (isAbInValid()) {
            String oldKey = name + SUFFIX_OLD;
            if (has(oldKey)) {
                return super.optInt(oldKey, fallback);
            }
            String invalidKey = name + SUFFIX_INVALID;
            if (has(invalidKey)) {
                return fallback;
            }
        }
        return super.optInt(name, fallback);
    }

    @Override
    public long optLong(@Nullable String name, long fallback) {
        if (isAbInValid()) {
            String oldKey = name + SUFFIX_OLD;
            if (has(oldKey)) {
                return super.optLong(oldKey, fallback);
            }
            String invalidKey = name + SUFFIX_INVALID;
            if (has(invalidKey)) {
                return fallback;
            }
        }
        return super.optLong(name, fallback);
    }

    @Override
    @Nullable
    public JSONArray optJSONArray(@Nullable String name) {
        // The array getter has no fallback argument, so an "_invalid" key makes it return null.
        if (isAbInValid()) {
            String oldKey = name + SUFFIX_OLD;
            if (has(oldKey)) {
                return super.optJSONArray(oldKey);
            }
            String invalidKey = name + SUFFIX_INVALID;
            if (has(invalidKey)) {
                return null;
            }
        }
        return super.optJSONArray(name);
    }
}
