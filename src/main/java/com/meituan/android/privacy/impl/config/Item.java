/*
 * Holds a privacy configuration entry made of two policy maps, one keyed by permission and one
 * keyed by API, with lookups preferring the API policy. Both maps are serialized as binary,
 * permissions first and then apis, so fromBytes must read them in the order toBytes writes them.
 * An item can also copy itself into mutable maps or write both maps into a JSON object.
 */
package com.meituan.android.privacy.impl.config;

import android.support.annotation.NonNull;

import com.meituan.android.privacy.interfaces.config.Packable;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Packable {

    Map<String, PrivacyPolicy> permissions = Collections.emptyMap();
    Map<String, PrivacyPolicy> apis = Collections.emptyMap();

    /**
     * Transient, so neither this flag nor launch is part of the toBytes output, and fromBytes
     * leaves both untouched.
     */
    transient boolean isDefault = false;

    transient boolean launch;

    public Item() {
    }

    public Item(Map<String, PrivacyPolicy> permissions, Map<String, PrivacyPolicy> apis, boolean launch) {
        this.permissions = permissions;
        this.apis = apis;
        this.launch = launch;
    }

    /**
     * Copies both maps into fresh HashMaps so the result can be changed without affecting this
     * item, whose maps may be immutable empty maps; a null map becomes an empty one.
     */
    public Item asWeakSafeItem() {
        Item result = new Item(new HashMap<String, PrivacyPolicy>(), new HashMap<String, PrivacyPolicy>(), launch);
        if (this.permissions != null) {
            result.permissions.putAll(this.permissions);
        }
        if (this.apis != null) {
            result.apis.putAll(this.apis);
        }
        return result;
    }

    /**
     * The API entry wins: with apis holding "x" and permissions holding "p", getPolicy("p", "x")
     * returns the apis policy. Returns null when neither map has a match.
     */
    public PrivacyPolicy getPolicy(String permission, String api) {
        PrivacyPolicy apiPolicy = apis.get(api);
        if (apiPolicy != null) {
            return apiPolicy;
        }
        return permissions.get(permission);
    }

    @Override
    public void toBytes(DataOutput out, ByteBuffer buf) throws IOException {
        writePolicyMap(out, buf, permissions);
        writePolicyMap(out, buf, apis);
    }

    public boolean hasPermission(String permission) {
        return permissions.containsKey(permission);
    }


    public static void writePolicyMap(DataOutput out, ByteBuffer buf, @NonNull Map<String, ? extends Packable> map) throws IOException {
        // Layout is the entry count as an int, then for each entry the key string followed by the
        // value's own bytes.
        out.writeInt(map.size());
        Iterator<? extends Map.Entry<String, ? extends Packable>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, ? extends Packable> entry = iterator.next();
            PrivacyPolicy.writeString(out, buf, entry.getKey());
            entry.getValue().toBytes(out, buf);
        }
    }

    public static Map<String, PrivacyPolicy> readPolicyMap(DataInput in, ByteBuffer buf) throws IOException {
        final int mapSize = in.readInt();
        // A count of zero or less returns an immutable empty map and reads no entries.
        if (mapSize <= 0) {
            return Collections.emptyMap();
        }
        Map<String, PrivacyPolicy> policies = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String name = PrivacyPolicy.readString(in, buf);
            PrivacyPolicy policy = new PrivacyPolicy();
            policy.fromBytes(in, buf);
            policies.put(name, policy);
        }
        return policies;
    }

    @Override
    public void fromBytes(DataInput in, ByteBuffer buf) throws IOException {
        // Must read in the same order toBytes writes, or the apis data is read into the
        // permissions map.
        permissions = readPolicyMap(in, buf);
        apis = readPolicyMap(in, buf);
    }

    public void toJsonObject(JSONObject obj) throws JSONException {
        JSONObject jsonPermission = new JSONObject();
        for (String perm : this.permissions.keySet()) {
            // Each policy is stored as its toString text rather than a nested object.
            jsonPermission.put(perm, this.permissions.get(perm).toString());
        }
        obj.put("permission", jsonPermission);

        JSONObject jsonApi = new JSONObject();
        for (String api : this.apis.keySet()) {
            jsonApi.put(api, this.apis.get(api).toString());
        }
        obj.put("api", jsonApi);
    }

}
