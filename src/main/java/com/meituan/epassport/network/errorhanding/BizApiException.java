package com.meituan.epassport.network.errorhanding;

import android.text.TextUtils;

/**
 * A failed account request: the service's error code and message, or a local failure.
 */
public class BizApiException extends RuntimeException {
    /** Code of a failure that did not come from the service (network, parsing). */
    public static final int UNKNOWN_CODE = -1;
    /** The service wants a captcha before it answers. */
    public static final int CAPTCHA_REQUIRED = 121;

    private final int code;

    public BizApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getShowMessage() {
        return getMessage();
    }

    /**
     * The message to show, or the fallback when the failure has none.
     */
    public String getShowMessage(String fallback) {
        return TextUtils.isEmpty(getMessage()) ? fallback : getMessage();
    }
}
