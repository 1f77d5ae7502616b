/*
 * Every call opens the named file in private mode through prefs and writes synchronously with
 * commit. put and clear each commit one change. newBuilder collects several puts on one editor so
 * they land in a single commit.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named private SharedPreferences file: one at a time, or several in one commit.
 */
public class SharedPreferencesCompat {

    public static Builder newBuilder(Context context, String name) {
        return new Builder(prefs(context, name).edit());
    }

    public static void clear(Context context, String name) {
        // The commit result is dropped, so a failed write is not reported to the caller.
        prefs(context, name).edit().clear().commit();
    }

    public static void put(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).commit();
    }

    public static String get(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final SharedPreferences.Editor editor;

        Builder(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Builder put(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public boolean commit() {
            // Nothing put on the builder is written before this call; it returns false when the
            // write failed. Puts made after a commit stay pending until the next commit.
            return editor.commit();
        }
    }
}
