package com.meituan.android.cipstorage;

/**
 * Runtime failure of the storage, with the code of its cause.
 */
public class CIPRuntimeException extends RuntimeException {
    public final short code;

    CIPRuntimeException(short code) {
        super("cips error " + code);
        this.code = code;
    }

    CIPRuntimeException(short code, String message) {
        super(message);
        this.code = code;
    }

    CIPRuntimeException(short code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
