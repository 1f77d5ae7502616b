package com.meituan.epassport.network.model;

/**
 * The envelope of every account service answer: data on success, else an error.
 */
public class BizApiResponse<T> {
    private T data;
    private Error error;

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public BizApiResponse(T data, Error error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
