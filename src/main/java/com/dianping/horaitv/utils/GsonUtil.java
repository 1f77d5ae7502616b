/*
 * Thin wrappers over one shared Gson instance, which Gson allows across threads, that turn objects
 * into JSON and JSON back into beans, lists and maps.
 */
package com.dianping.horaitv.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    public static String list2String(List<?> list) {
        return gson.toJson(list);
    }

    /**
     * Null or empty text gives null.
     */
    public static <T> T GsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T GsonToBean(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * Parses a JSON array with the array class, e.g. QueueInfo[].class. Null or empty text gives
     * null.
     */
    public static <T> List<T> GsonToDto(String json, Class<T[]> clazz) {
        T[] array = gson.fromJson(json, clazz);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, so callers can
        // add and remove items.
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static Map<String, Object> GsonToMaps(String json) {
        // The anonymous TypeToken keeps the generic map type. Gson reads untyped JSON numbers as
        // Double, so 3 comes back as 3.0.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
