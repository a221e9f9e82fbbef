package com.fenvelin.libs.geocoding;

import com.fenvelin.libs.sityapi.SityAPIException;
import com.fenvelin.libs.util.HttpResponse;
import com.fenvelin.libs.util.HttpUtils;
import com.fenvelin.libs.util.JsonUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * Reverse geocoding by the app's server: GET [server]/geocoding/reverse?lat=..&amp;lng=.. (the server
 * is the system property "belveria.server").
 */
public class GeocodingUtils {

    public static final String SERVER_PROPERTY = "belveria.server";

    /** Answers are cached for a day: places don't move. */
    private static final int MAX_AGE = 24 * 3600;

    /**
     * @throws SityAPIException when the server can't be reached or answers an error
     */
    public static GeocodingResult reverseGeocode(double lat, double lng) throws SityAPIException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) throw new SityAPIException("no geocoding server");
        String url = String.format(Locale.US, "%s/geocoding/reverse?lat=%.6f&lng=%.6f", server, lat, lng);
        HttpResponse response = null;
        try {
            response = HttpUtils.get(url, MAX_AGE);
            if (response.getCode() != 200) throw new SityAPIException("geocoding answered " + response.getCode());
            return JsonUtils.getObjectMapper().readValue(response.asString(), GeocodingResult.class);
        } catch (IOException e) {
            throw new SityAPIException("geocoding failed", e);
        } finally {
            if (response != null) response.safeClose();
        }
    }
}
