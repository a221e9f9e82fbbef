/*
 * Marks a 404 answer by fixing the status code, so not-found can be caught on its own.
 */
package com.fenvelin.libs.util.exceptions;

/**
 * An HTTP 404 answer.
 */
public class HttpNotFoundException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpNotFoundException(String message) {
        super(404, message);
    }
}
