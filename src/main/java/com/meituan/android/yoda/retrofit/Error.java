package com.meituan.android.yoda.retrofit;

import java.io.Serializable;

/**
 * A failed verification request: its code, message and the request it belongs to. Passed in an
 * Intent extra, hence Serializable.
 */
public class Error implements Serializable {
    public int code;
    public String message;
    public String requestCode;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
