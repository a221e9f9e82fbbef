package com.fenvelin.libs.sityapi;

/**
 * Error of the platform API: the HTTP code, the server's error key and its message when the server
 * answered, or only a message (and a cause) when the call failed on this side.
 */
public class SityAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    private int code;
    private String error;

    public SityAPIException(String message) {
        super(message);
    }

    public SityAPIException(String message, Throwable cause) {
        super(message, cause);
    }

    public SityAPIException(int code, String error, String message) {
        super(message);
        this.code = code;
        this.error = error;
    }

    /** The HTTP status of the answer, 0 when no answer came. */
    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
