/*
 * Shared constants and helpers for request compression. It defines the codes carried in a
 * request's zip field, converts between strings and UTF-8 bytes, and provides checks that throw a
 * shared mismatch exception when a request's zip code does not fit the header or body codec about
 * to be applied.
 */
package com.dianping.nvnetwork.tn.zip;

import android.text.TextUtils;

import com.dianping.nvnetwork.TNRequest;

import java.nio.charset.Charset;

public final class ZipUtil {

    /**
     * -1 marks the old protocol and 0 means compression is off; codes 1 to 5 combine gzip or HPACK
     * headers with optional gzip bodies.
     */
    public static final int SHARK_COMPRESS_OLD_PROTOCOL = -1;
    public static final int SHARK_COMPRESS_COMPRESS_CLOSED = 0;
    public static final int SHARK_COMPRESS_HEADER_GZIP = 0x1;
    public static final int SHARK_COMPRESS_HEADER_GZIP_BODY_GZIP = 0x2;
    public static final int SHARK_COMPRESS_HEADER_HPACK = 0x3;
    public static final int SHARK_COMPRESS_HEADER_HPACK_BODY_GZIP = 0x4;
    public static final int SHARK_COMPRESS_BODY_GZIP = 0x5;
    public static final int SHARK_COMPRESS_HEADER_HPACK_BODY_GZIP_DOWNGRADE = 0x68;
    public static final int SHARK_COMPRESS_BODY_GZIP_DOWNGRADE = 0x69;

    public static final String EMPTY_STR = "";
    public static final byte[] EMPTY_ARRAY = new byte[0];
    public static final Charset STR_CHARSET = Charset.forName("UTF-8");
    /**
     * These are single shared instances, so every throw reuses the same object and the stack trace
     * captured when the class was initialized.
     */
    public static final Exception COMPRESS_TYPE_MISMATCH_EXCEPTION = new Exception("compress type mismatch");
    public static final Exception SERVER_NOTIFY_COMPRESS_EXCEPTION = new Exception("server notify compress exception");
    public static final ZipStatisticEntry NO_STATISTIC_ENTRY = new ZipStatisticEntry(0,0);

    public static byte[] stringToByteArray(String str) {
    	// A null or empty string gives a new zero-length array, not EMPTY_ARRAY.
    	return TextUtils.isEmpty(str) ? new byte[0] : str.getBytes(STR_CHARSET);
    }

    public static String byteArrayToString(byte[] bytes){
    	// Only null maps to EMPTY_STR; an empty array decodes to an empty string anyway.
    	return bytes == null ? EMPTY_STR : new String(bytes, STR_CHARSET);
    }

    /**
     * Passes only for the HPACK header codes 3 and 4; any other code throws.
     */
    public static void isCompressTypeHpackHeaderMatch(TNRequest request) throws Exception{
        if(request.zip != ZipUtil.SHARK_COMPRESS_HEADER_HPACK &&
                request.zip != ZipUtil.SHARK_COMPRESS_HEADER_HPACK_BODY_GZIP){
            throw ZipUtil.COMPRESS_TYPE_MISMATCH_EXCEPTION;
        }
    }

    /**
     * Passes only for the gzip header codes 1 and 2.
     */
    public static void isCompressTypeGzipHeaderMatch(TNRequest request) throws Exception{
        if(request.zip != ZipUtil.SHARK_COMPRESS_HEADER_GZIP &&
                request.zip != ZipUtil.SHARK_COMPRESS_HEADER_GZIP_BODY_GZIP){
            throw COMPRESS_TYPE_MISMATCH_EXCEPTION;
        }
    }

    /**
     * Passes only for the gzip body codes 5 and 2.
     */
    public static void isCompressTypeGzipBodyMatch(TNRequest request) throws Exception{
        if(request.zip != ZipUtil.SHARK_COMPRESS_BODY_GZIP &&
                request.zip != ZipUtil.SHARK_COMPRESS_HEADER_GZIP_BODY_GZIP){
            throw COMPRESS_TYPE_MISMATCH_EXCEPTION;
        }
    }

    public static boolean isEmptyArray(byte[] input){
        return input == null || input.length == 0;
    }
}
