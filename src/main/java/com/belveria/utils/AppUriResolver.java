package com.belveria.utils;

import android.net.Uri;

/**
 * Reads an app URI of the form "scheme://type/id" (e.g. "sitytrail://users/12"): its type is the
 * host, its id the last path segment.
 */
public class AppUriResolver {

    private final Uri mUri;

    public AppUriResolver(Uri uri) {
        mUri = uri;
    }

    /**
     * @return "communities", "users", "folders", "trails", "pois" ...
     */
    public String getResolverType() {
        return mUri.getHost();
    }

    /**
     * @return the id, or -1 when the URI has none (-1 also stands for the signed-in user)
     */
    public long getResolverID() {
        String segment = mUri.getLastPathSegment();
        if (segment == null) return -1;
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
