package com.fenvelin.libs.util.exceptions;

import java.io.IOException;

/**
 * An HTTP answer with an error status (the status is in getCode()).
 */
public class HttpException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
