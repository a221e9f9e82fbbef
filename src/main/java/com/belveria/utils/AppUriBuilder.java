package com.belveria.utils;

import android.net.Uri;

/**
 * Builds the app's own URIs of a screen and an object, e.g. "sitytrail://trails/42".
 */
public class AppUriBuilder {

    public static final String SCHEME = "sitytrail";

    private String mScreen;
    private Long mObject;

    /**
     * @param screen "trails", "pois", "communities", "users", "folders" ...
     */
    public AppUriBuilder screen(String screen) {
        mScreen = screen;
        return this;
    }

    public AppUriBuilder object(long id) {
        mObject = id;
        return this;
    }

    public Uri build() {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(mScreen);
        if (mObject != null) builder.appendPath(String.valueOf(mObject));
        return builder.build();
    }
}
