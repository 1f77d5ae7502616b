/*
 * Builds a request signature map by collecting the method, URL, User-Agent, Content-Encoding,
 * Content-Type and body bytes from several HTTP client request types and passing them to
 * MTGuard.requestSignatureForBabelV4. Every overload turns a missing or empty Content-Encoding
 * into "" and a missing or empty Content-Type into "text/html" before signing. For the okhttp,
 * okhttp3 and Apache requests, the body's own media type takes priority over the Content-Type
 * header. Body reading for the nvnetwork request goes through transferBody, which may hand a new
 * stream to the builder. For Apache requests it goes through requestBody, which may swap a
 * non-rewindable entity for a buffered one. Exceptions from reading the body or from signing are
 * logged and turn into a null body or a null result.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.text.TextUtils;

import com.android.internal.http.multipart.MultipartEntity;
import com.dianping.nvnetwork.Request;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.risk.mapi.utils.IOUtils;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import okio.Buffer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.BufferedHttpEntity;

public class SignatureUtils {
	public static final String SIG_KEY = "mtgsig";

    /**
     * Reads the body through transferBody so that a non-rewindable input stream
     * is handed back to the builder after signing.
     */
	public static Map<String, String> takeMTGuardSignature(Request request, Request.Builder builder) {
		// A null request gives null without touching the builder; the builder is used only inside
		// transferBody, when the body stream has to be supplied again.
		if(request == null) return null;

		//get params
		String method = request.method();
		String url = request.url();
		String userAgent = null;
		String contentEncoding = null;
		String contentType = null;
		if(request.headers() != null) {
			userAgent = request.headers().get("User-Agent");
			contentEncoding = request.headers().get("Content-Encoding");
			contentType = request.headers().get("Content-Type");
		}
		// Only these two values are defaulted, so userAgent can still reach the signer as null
		// when the header is absent.
		if(TextUtils.isEmpty(contentEncoding)) {
			contentEncoding = "";
		}
		if(TextUtils.isEmpty(contentType)) {
			contentType = "text/html";
		}

        //request body
        byte[] body = transferBody(request.input(), builder);

		//generate signature
		Map<String, String> result = null;
		try {
			// If signing throws, the exception is logged and the method returns null instead of
			// passing the exception on.
			result = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
		} catch (Exception e) {
            LogTracker.trace("signature-nv", "exception = " + e.getMessage(), true);
        }
		return result;
	}

    public static Map<String, String> takeMTGuardSignature(com.sankuai.meituan.retrofit2.Request request) {
        if(request == null) return null;

        String method = request.method();
        String url = request.url();
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;

        //get params
        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            contentType = request.header("Content-Type");
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }

        //request body
        byte[] body = null;
        // The body is written in full into memory. If writeTo fails, body stays null, but the
        // signature is still computed with a null body.
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                requestBody.writeTo(byteArrayOutputStream);
                body = byteArrayOutputStream.toByteArray();
            } catch (Exception ioException) {
                LogTracker.trace("signature-retrofit2", "writeTo IOException:" + ioException.getMessage(), true);
            } finally {
                IOUtils.closeSafely(byteArrayOutputStream);
            }
        }

        //generate signature
        Map<String, String> result = null;
        try {
            result = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-retrofit2", "signature exception = " + e.getMessage(), true);
        }
        return result;
    }

	public static Map<String, String> takeMTGuardSignature(com.squareup.okhttp.Request request) {
		if(request == null) return null;

		//get params
		String method = request.method();
		String url = request.urlString();
		String userAgent = null;
		String contentEncoding = null;
		String contentType = null;
		
		// The body's media type is taken first. The Content-Type header is read only when the body
		// has no type: for example, a body typed application/json with a header of text/plain is
		// signed as application/json.
		com.squareup.okhttp.RequestBody requestBody = request.body();
		MediaType mediaType;
		if (requestBody != null && (mediaType = requestBody.contentType()) != null) {
			contentType = mediaType.toString();
		}
		if(request.headers() != null) {
			userAgent = request.header("User-Agent");
			contentEncoding = request.header("Content-Encoding");
			if(TextUtils.isEmpty(contentType)) {
				contentType = request.header("Content-Type");
			}
		}
		if(TextUtils.isEmpty(contentEncoding)) {
			contentEncoding = "";
		}
		if(TextUtils.isEmpty(contentType)) {
			contentType = "text/html";
		}

		//request body
		byte[] body = null;
		if(requestBody != null) {
			// An okio Buffer collects the written body; readByteArray drains it into a single
			// array, which is then closed in the finally block.
			Buffer buffer = new Buffer();
			try {
				requestBody.writeTo(buffer);
				body = buffer.readByteArray();
			} catch (Exception e) {
                LogTracker.trace("signature-okhttp", "writeTo IOException:" + e.getMessage(), true);
			} finally {
				IOUtils.closeSafely(buffer);
			}
		}

		//generate signature
		Map<String, String> result = null;
		try {
			result = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
		} catch (Exception e) {
            LogTracker.trace("signature-okhttp", "signature exception = " + e.getMessage(), true);
        }
		return result;
	}

    public static Map<String, String> takeMTGuardSignature(okhttp3.Request request) {
        if(request == null) return null;

        //get params
        String method = request.method();
        // The HttpUrl is turned into its full string form, so query parameters are part of what
        // gets signed.
        String url = request.url().toString();
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;

        okhttp3.RequestBody requestBody = request.body();
        okhttp3.MediaType mediaType;
        if (requestBody != null && (mediaType = requestBody.contentType()) != null) {
            contentType = mediaType.toString();
        }
        if(request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            if(TextUtils.isEmpty(contentType)) {
                contentType = request.header("Content-Type");
            }
        }
        if(TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        if(TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }

        //request body
        byte[] body = null;
        if(requestBody != null) {
            Buffer buffer = new Buffer();
            try {
                requestBody.writeTo(buffer);
                body = buffer.readByteArray();
            } catch (Exception e) {
                LogTracker.trace("signature-okhttp3", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeSafely(buffer);
            }
        }

        //generate signature
        Map<String, String> result = null;
        try {
            result = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-okhttp3", "signature exception = " + e.getMessage(), true);
        }
        return result;
    }

    public static Map<String, String> takeMTGuardSignature(URI uri, HttpRequest request) {
        if(uri == null || request == null) return null;

        //get params
        String method = "GET";
        if(request.getRequestLine() != null) {
            method = request.getRequestLine().getMethod();
        }

        // toASCIIString percent-encodes any non-ASCII characters, so the signer always gets an
        // ASCII URL.
        String url = uri.toASCIIString();
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
            if (entity != null && entity.getContentType() != null) {
                contentType = entity.getContentType().getValue();
            }
        }

        // getLastHeader means that, with duplicate headers, the last occurrence is the one that
        // gets signed.
        if(request.getAllHeaders() != null) {
            Header header = request.getLastHeader("User-Agent");
            if(header != null) {
                userAgent = header.getValue();
            }
            header = request.getLastHeader("Content-Encoding");
            if(header != null) {
                contentEncoding = header.getValue();
            }

            header = request.getLastHeader("Content-Type");
            if(TextUtils.isEmpty(contentType) && header != null) {
                contentType = header.getValue();
            }
        }
        if(TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        if(TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }

        //request body
        byte[] body = requestBody(request);;

        //generate signature
        Map<String, String> result = null;
        try {
            result = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.trace("signature-okhttp3", "signature exception = " + e.getMessage(), true);
        }
        return result;
    }

    /**
     * Returns null for a request with no entity support, for a null entity, or when the content
     * cannot be read and the multipart fallback does not apply.
     */
    private static byte[] requestBody(HttpRequest request) {
        if (!(request instanceof HttpEntityEnclosingRequest)) {
            return null;
        }

        if (((HttpEntityEnclosingRequest) request).getEntity() != null) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            try {
                // A non-repeatable entity is copied into a BufferedHttpEntity and set back on the
                // request. Reading it here then does not use up the stream that the request will
                // send later.
                if (!((HttpEntityEnclosingRequest) request).getEntity().isRepeatable()) {
                    entity = new BufferedHttpEntity(((HttpEntityEnclosingRequest) request).getEntity());
                    ((HttpEntityEnclosingRequest) request).setEntity(entity);
                }

                InputStream content = null;
                try {
                    content = entity.getContent();
                    return com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.IOUtils.toByteArray(content);
                } catch(Exception e) {
                    MTGuardLog.setErrorLogan(e);
                    MTGuardLog.setErrorLogan(e);

                    // fall back to writing a repeatable multipart entity into memory
                    if (entity instanceof MultipartEntity) {
                        MultipartEntity multipart = (MultipartEntity) entity;
                        if (multipart.isRepeatable()) {
                            long size = multipart.getContentLength();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream((int) size);
                            multipart.writeTo(stream);
                            return stream.toByteArray();
                        }
                    }
                    return null;
                } finally {
                    // The content stream is closed on every path, including after the fallback
                    // returns.
                    IOUtils.closeSafely(content);
                }

            } catch (IOException e) {
                MTGuardLog.setErrorLogan(e);
            }
        }

        return null;
    }


	/**
	 * Reads the whole stream into memory and makes sure the request body can still be read
	 * afterwards. With mark support, the stream is marked with an unlimited read limit and reset
	 * to its start. Without mark support, or if reset fails, the builder gets a fresh
	 * ByteArrayInputStream holding the same bytes.
	 */
	private static byte[] transferBody(InputStream input, Request.Builder builder) {
		if(input == null) return null;

		try {
			if (input.markSupported()){
				input.mark(Integer.MAX_VALUE);
			}
			int available = input.available();
			// available() is only a size hint for the first capacity. A value of 0 or below, such
			// as 0 for a network stream, gives 4096, and the output grows as needed.
			ByteArrayOutputStream output = new ByteArrayOutputStream(available <= 0 ? 4096 : available);
			byte[] buf = new byte[4096];
			int read;
			// Reads in 4096-byte chunks until read returns -1 at end of stream.
			while ((read = input.read(buf)) != -1) {
				output.write(buf, 0, read);
			}

			if(input.markSupported()) {
				try {
					input.reset();
				} catch (IOException resetException) {
					builder.input(new ByteArrayInputStream(output.toByteArray()));
				}
			} else {
				builder.input(new ByteArrayInputStream(output.toByteArray()));
			}
			return output.toByteArray();
		} catch (Exception e) {
			// Any failure while reading is logged, and null is returned as the body to sign.
			LogTracker.trace("signature-nv", "transferBody exception = " + e.getMessage(), true);
			return null;
		}
	}
}
