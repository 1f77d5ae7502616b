package com.meituan.epassport.network.errorhanding;

import java.io.IOException;

public class BizExceptionHandler {
    /**
     * Any failure as a BizApiException: the service's own, or a local one with a readable message.
     */
    public static BizApiException handleException(Throwable throwable) {
        if (throwable instanceof BizApiException) {
            return (BizApiException) throwable;
        }
        String message = throwable instanceof IOException ? "网络异常,请稍后重试" : "请求失败,请稍后重试";
        return new BizApiException(BizApiException.UNKNOWN_CODE, message);
    }
}
