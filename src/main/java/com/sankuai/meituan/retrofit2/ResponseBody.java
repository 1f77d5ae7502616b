package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A response body: its type, its length (-1 when not known) and a stream of its bytes. A call
 * factory's body is held in memory; another may stream, and is then read once.
 */
public abstract class ResponseBody {
    private byte[] read;

    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream source();

    public static ResponseBody create(final String contentType, final byte[] content) {
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public InputStream source() {
                return new ByteArrayInputStream(content);
            }

            @Override
            public byte[] bytes() {
                return content;
            }
        };
    }

    /** The whole body; the stream is read to its end (and closed) on the first call. */
    public synchronized byte[] bytes() {
        if (read == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = source()) {
                if (in != null) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("body not readable", e);
            }
            read = out.toByteArray();
        }
        return read;
    }

    public String string() {
        return new String(bytes(), Charset.forName("UTF-8"));
    }

    /** A builder of a body of this one's type and length, to give it another source. */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final ResponseBody origin;
        private InputStream source;

        private Builder(ResponseBody origin) {
            this.origin = origin;
        }

        public Builder soure(InputStream source) {
            this.source = source;
            return this;
        }

        public ResponseBody build() {
            final String contentType = origin.contentType();
            final long contentLength = origin.contentLength();
            final InputStream stream = source;
            return new ResponseBody() {
                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public long contentLength() {
                    return contentLength;
                }

                @Override
                public InputStream source() {
                    return stream != null ? stream : origin.source();
                }
            };
        }
    }
}
