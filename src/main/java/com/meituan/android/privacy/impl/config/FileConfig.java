/*
 * Reads from ConfigStorage's storage channel what the previous run saved. The "additional_launch"
 * bytes are in the layout written by ConfigStorage.additionalLaunchMaps, and "not_registered" is a
 * string set. A missing entry keeps the empty defaults.
 */
package com.meituan.android.privacy.impl.config;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the last run saved for the start (LaunchConfig.save): the items of the tokens it used, and
 * the tokens it found not registered, so early checks are answered before the config is read.
 */
class FileConfig {
    Map<String, Item> mLaunchPolicies = Collections.emptyMap();
    Set<String> mNotRegistered = Collections.emptySet();
    Item mDefault = new Item();
    /**
     * Neither this nor mDefault is set by load.
     */
    String mHash = "";

    static FileConfig load(ConfigStorage storage) {
        FileConfig config = new FileConfig();
        byte[] bytes = storage.mCIPStorageCenter.getBytes("additional_launch", null);
        if (bytes != null) {
            try {
                config.mLaunchPolicies = readItemMap(new DataInputStream(new ByteArrayInputStream(bytes)));
            } catch (IOException e) {
                // A truncated or corrupt blob drops every entry, since the map is assigned only
                // after a full read.
                config.mLaunchPolicies = Collections.emptyMap();
            }
        }
        Set<String> notRegistered = storage.mCIPStorageCenter.getStringSet("not_registered", null);
        if (notRegistered != null) {
            // Copied so later changes here do not touch the set storage returned.
            config.mNotRegistered = new HashSet<>(notRegistered);
        }
        return config;
    }

    static Map<String, Item> readItemMap(DataInputStream in) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(0);
        // The leading count matches the writeInt in additionalLaunchMaps.
        int size = in.readInt();
        Map<String, Item> items = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String token = com.meituan.android.privacy.interfaces.config.PrivacyPolicy.readString(in, buf);
            Item item = new Item();
            item.fromBytes(in, buf);
            // Marks each item as read back from the last run.
            item.launch = true;
            items.put(token, item);
        }
        return items;
    }
}
