package com.meituan.met.mercury.load.core;

/**
 * A failed load, with the loader's error code (4: MD5 check failed, 7: request failed,
 * 8: request timed out).
 */
public class DDLoaderException extends Exception {
    private final short errCode;

    public DDLoaderException(short errCode) {
        super("code " + errCode);
        this.errCode = errCode;
    }

    public DDLoaderException(short errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public DDLoaderException(short errCode, Throwable cause) {
        super(cause);
        this.errCode = errCode;
    }

    public short getErrCode() {
        return errCode;
    }
}
