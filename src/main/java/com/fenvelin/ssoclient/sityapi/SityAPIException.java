package com.fenvelin.ssoclient.sityapi;

/**
 * The SSO client's name for the platform API error: one exception, com.fenvelin.libs.sityapi's.
 */
public class SityAPIException extends com.fenvelin.libs.sityapi.SityAPIException {

    private static final long serialVersionUID = 1L;

    public SityAPIException(String message) {
        super(message);
    }

    public SityAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
