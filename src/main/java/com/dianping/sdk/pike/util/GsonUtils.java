/*
 * Converts objects to and from JSON with one shared Gson that only handles fields marked with
 * Gson's Expose annotation and writes byte arrays as Base64 strings. After either conversion, a
 * BaseBean also gets the JSON text stored through setDataCache, so the bean carries the exact
 * string it was written to or read from.
 */
package com.dianping.sdk.pike.util;

import android.util.Base64;

import com.dianping.sdk.pike.packet.BaseBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * Built once and shared, which Gson allows across threads; fields without Expose are skipped
     * in both directions.
     */
    private static final Gson S_GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(byte[].class,new ByteArrayToBase64TypeAdapter())
            .excludeFieldsWithoutExposeAnnotation().create();

    public static String toJsonStr(Object obj){
        String jsonStr = S_GSON.toJson(obj);
        if(obj instanceof BaseBean){
            ((BaseBean)obj).setDataCache(jsonStr);
        }
        return jsonStr;
    }

    public static <T> T fromJson(String json,Class<T> clazz) throws JsonSyntaxException{
        T entity = S_GSON.fromJson(json,clazz);
        if(entity instanceof BaseBean){
            ((BaseBean)entity).setDataCache(json);
        }
        return entity;
    }

    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Decodes with the same NO_PADDING and NO_WRAP flags used to encode, so encoded arrays
            // come back unchanged.
            return Base64.decode(json.getAsString(), Base64.NO_PADDING | Base64.NO_WRAP);
        }

        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_PADDING | Base64.NO_WRAP));
        }
    }
}
