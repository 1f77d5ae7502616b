package com.sankuai.meituan.retrofit2;

import java.nio.charset.Charset;

/**
 * A response body read completely into memory.
 */
public final class ResponseBody {
    private final String contentType;
    private final byte[] content;

    private ResponseBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static ResponseBody create(String contentType, byte[] content) {
        return new ResponseBody(contentType, content);
    }

    public String contentType() {
        return contentType;
    }

    public byte[] bytes() {
        return content;
    }

    public String string() {
        return new String(content, Charset.forName("UTF-8"));
    }
}
