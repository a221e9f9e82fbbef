package com.fenvelin.libs.maps;

/**
 * Thrown by an engine for what it cannot do.
 */
public class NotYetSupportedException extends RuntimeException {
}
