package com.meituan.dio.exception;

import java.io.IOException;

/**
 * A stream argument that can't be used (null) for a dio read, write or copy.
 */
public class IllegalStreamException extends IOException {

    public IllegalStreamException(String message) {
        super(message);
    }
}
