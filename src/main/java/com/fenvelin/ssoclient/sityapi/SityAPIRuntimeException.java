/*
 * Unchecked exception for API failures, carrying a message and optionally the underlying cause.
 */
package com.fenvelin.ssoclient.sityapi;

public class SityAPIRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -5448500956088333658L;

	public SityAPIRuntimeException(String message) {
		super(message);
	}

	public SityAPIRuntimeException(String message, Throwable e) {
		super(message, e);
	}
}
