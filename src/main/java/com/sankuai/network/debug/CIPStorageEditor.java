/*
 * Wraps one CIPStorageCenter, fetched for a channel in the constructor, behind put and remove
 * methods named like an Android preferences editor. Each call writes straight through to the
 * center and returns this, so calls can be chained. edit() and apply() only keep that familiar
 * call shape, since nothing is held back to flush. Overloads that take a CIPStorageConfig pass it
 * unchanged to the matching center call.
 */
package com.sankuai.network.debug;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.util.Set;

public class CIPStorageEditor {
    /**
     * The single backing store, assigned once by whichever constructor runs; every method below
     * delegates to it.
     */
    CIPStorageCenter center;

    public CIPStorageEditor(Context context, String channel) {
        center = CIPStorageCenter.instance(context, channel);
    }

    /**
     * Android's MODE_PRIVATE is 0, so without the remap below a private-mode caller would hand 0
     * to the center; any other mode value goes through unchanged.
     */
    public CIPStorageEditor(Context context, String channel, int mode) {
        // MODE_PRIVATE is mapped to storage type 1
        if (mode == Context.MODE_PRIVATE) {
            mode = 1;
        }
        center = CIPStorageCenter.instance(context, channel, mode);
    }

    /**
     * Returns the same object rather than starting a transaction, so edit().putInt(k, 1).apply()
     * behaves exactly like calling putInt(k, 1) alone.
     */
    public CIPStorageEditor edit() {
        return this;
    }

    /**
     * Writes through to the center at once and returns this for chaining; nothing is buffered
     * until apply.
     */
    public CIPStorageEditor putBoolean(String key, boolean value) {
        center.setBoolean(key, value);
        return this;
    }

    public CIPStorageEditor putBoolean(String key, boolean value, CIPStorageConfig config) {
        center.setBoolean(key, value, config);
        return this;
    }

    public CIPStorageEditor putInt(String key, int value) {
        center.setInteger(key, value);
        return this;
    }

    public CIPStorageEditor putInt(String key, int value, CIPStorageConfig config) {
        center.setInteger(key, value, config);
        return this;
    }

    public CIPStorageEditor putLong(String key, long value) {
        center.setLong(key, value);
        return this;
    }

    public CIPStorageEditor putLong(String key, long value, CIPStorageConfig config) {
        center.setLong(key, value, config);
        return this;
    }

    public CIPStorageEditor putFloat(String key, float value) {
        center.setFloat(key, value);
        return this;
    }

    public CIPStorageEditor putFloat(String key, float value, CIPStorageConfig config) {
        center.setFloat(key, value, config);
        return this;
    }

    public CIPStorageEditor putDouble(String key, double value) {
        center.setDouble(key, value);
        return this;
    }

    public CIPStorageEditor putDouble(String key, double value, CIPStorageConfig config) {
        center.setDouble(key, value, config);
        return this;
    }

    public CIPStorageEditor putString(String key, String value) {
        center.setString(key, value);
        return this;
    }

    public CIPStorageEditor putString(String key, String value, CIPStorageConfig config) {
        center.setString(key, value, config);
        return this;
    }

    public CIPStorageEditor putStringSet(String key, Set<String> value) {
        center.setStringSet(key, value);
        return this;
    }

    public CIPStorageEditor putStringSet(String key, Set<String> value, CIPStorageConfig config) {
        center.setStringSet(key, value, config);
        return this;
    }

    /**
     * Removal also reaches the center immediately, so a put of the same key earlier in a chain is
     * already undone when this returns.
     */
    public CIPStorageEditor remove(String key) {
        center.remove(key);
        return this;
    }

    public CIPStorageEditor remove(String key, CIPStorageConfig config) {
        center.remove(key, config);
        return this;
    }

    /**
     * These bulk removals each forward to the center method of the same name with no arguments
     * and, like the rest, return this.
     */
    public CIPStorageEditor removeStorageObject() {
        center.removeStorageObject();
        return this;
    }

    public CIPStorageEditor removeCacheObject() {
        center.removeCacheObject();
        return this;
    }

    public CIPStorageEditor removeUserData() {
        center.removeUserData();
        return this;
    }

    public CIPStorageEditor removeNonUserObject() {
        center.removeNonUserObject();
        return this;
    }

    public CIPStorageEditor removeChannelObject() {
        center.removeChannelObject();
        return this;
    }

    /**
     * Has no body because every write above has already reached the center; it lets code written
     * for a preferences editor keep its trailing apply() call.
     */
    public void apply() {
    }
}
