package com.fenvelin.universal.fitness;

/**
 * The fitness service was used without the user's permission.
 */
public class PermissionDeniedException extends Exception {

    private static final long serialVersionUID = 1L;

    public PermissionDeniedException(String message) {
        super(message);
    }
}
