package com.fenvelin.libs.errors;

/**
 * An error as the user is shown it: an icon (a drawable resource) and a message.
 */
public class GLVError {

    private final int mIconResource;
    private final String mMessage;

    public GLVError(int iconResource, String message) {
        mIconResource = iconResource;
        mMessage = message;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public String getMessage() {
        return mMessage;
    }
}
