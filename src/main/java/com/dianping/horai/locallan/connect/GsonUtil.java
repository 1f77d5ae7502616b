/*
 * Serializes any object to JSON through one shared Gson instance, which is thread-safe.
 */
package com.dianping.horai.locallan.connect;

import com.google.gson.Gson;

class GsonUtil {
    private static final Gson gson = new Gson();

    static String GsonString(Object object) {
        return gson.toJson(object);
    }
}
