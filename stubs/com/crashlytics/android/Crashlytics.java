/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android), which can't be had here (it was only
 * served from Fabric's own repository). Only the members the app calls. Nothing is sent anywhere:
 * the custom keys, the user name and the user id are kept as plain state.
 */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {

    private static final Map<String, String> sKeys = new HashMap<>();
    private static String sUserName;
    private static String sUserIdentifier;

    private Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void setUserName(String name) {
        sUserName = name;
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    /** The custom key values set so far. */
    public static synchronized Map<String, String> getKeys() {
        return new HashMap<>(sKeys);
    }

    public static synchronized String getUserName() {
        return sUserName;
    }

    public static synchronized String getUserIdentifier() {
        return sUserIdentifier;
    }
}
