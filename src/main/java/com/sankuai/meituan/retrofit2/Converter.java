package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Turns a body parameter into a request body, and a response body into the declared type.
 */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        public abstract Converter<ResponseBody, ?> responseBodyConverter(Type type);

        public abstract Converter<?, RequestBody> requestBodyConverter(Type type);
    }
}
