package com.fenvelin.libs.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Query-string helpers.
 */
public class UrlUtils {

    /** Joins two query strings with '&'; a null or empty side gives the other one. */
    public static String concatParams(String params1, String params2) {
        if (params1 == null || params1.isEmpty()) return params2;
        if (params2 == null || params2.isEmpty()) return params1;
        return params1 + "&" + params2;
    }

    /** URL-encodes a value (UTF-8). */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decoded query parameters of a URL (the last one wins when a name repeats). */
    public static HashMap<String, String> getUrlParameters(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        String query = URI.create(url).getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(decode(pair), "");
            else params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return params;
    }
}
