/*
 * Wraps a content type and a byte array held in memory. writeTo writes the whole array to the
 * given stream in one call, and can be called again for another stream.
 */
package com.sankuai.meituan.retrofit2;

/**
 * A request body held in memory.
 */
public final class RequestBody {
    private final String contentType;
    private final byte[] content;

    private RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(String contentType, byte[] content) {
        return new RequestBody(contentType, content);
    }

    public String contentType() {
        return contentType;
    }

    public byte[] content() {
        return content;
    }

    public void writeTo(java.io.OutputStream out) throws java.io.IOException {
        out.write(content);
    }
}
