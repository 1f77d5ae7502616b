/*
 * Wraps Gson to turn objects into JSON text and to parse JSON from strings or byte streams into a
 * class or a generic Type. All methods share one lazily built Gson held through a weak reference.
 * Each method returns null instead of throwing when an argument is null or Gson fails, after
 * printing the stack trace.
 */
package com.meituan.met.mercury.load.utils;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class ConversionUtil {

    /**
     * Weak, so the instance can be reclaimed when nothing else holds it; getGson rebuilds it on
     * demand.
     */
    private static WeakReference<Gson> gsonCache;

    private static Gson getGson() {
        // Copied to a local so the null check and get() see the same reference even if another
        // thread replaces the field; with no locking, concurrent callers may each build an
        // instance, and the last write wins.
        WeakReference<Gson> ref = gsonCache;
        Gson gson = ref == null ? null : ref.get();
        if (gson == null) {
            gson = new Gson();
            gsonCache = new WeakReference<>(gson);
        }
        return gson;
    }

    public static String toJsonString(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return getGson().toJson(obj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJsonString(String jsonStr, Class<T> clazz) {
        if (jsonStr == null || clazz == null) {
            return null;
        }
        try {
            return getGson().fromJson(jsonStr, clazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJsonString(String jsonStr, Type type) {
        if (jsonStr == null || type == null) {
            return null;
        }
        try {
            return getGson().fromJson(jsonStr, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJsonInputStream(InputStream jsonStream, Class<T> clazz) {
        if (jsonStream == null || clazz == null) {
            return null;
        }
        try {
            // Bytes are decoded with the platform default charset, and the stream is left open for
            // the caller to close.
            return getGson().fromJson(new InputStreamReader(jsonStream), clazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJsonInputStream(InputStream jsonStream, Type type) {
        if (jsonStream == null || type == null) {
            return null;
        }
        try {
            return getGson().fromJson(new InputStreamReader(jsonStream), type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
