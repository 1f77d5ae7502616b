/*
 * Turns response bodies into objects and objects into request bodies, using one shared Gson. Each
 * converter keeps the declared Type it was created for.
 */
package com.sankuai.meituan.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * JSON bodies through Gson.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) {
                // Reads the whole body as one string before parsing. The declared type, not a
                // runtime class, selects the Gson adapter, so generic types such as List<Foo>
                // parse fully.
                return gson.fromJson(value.string(), type);
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Serializes with the declared type, then encodes the JSON as UTF-8 to match the
                // charset named in the content type.
                return RequestBody.create("application/json; charset=UTF-8", gson.toJson(value, type).getBytes(UTF_8));
            }
        };
    }
}
