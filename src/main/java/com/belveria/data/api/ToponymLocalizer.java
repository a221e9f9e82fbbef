package com.belveria.data.api;

import android.location.Location;

import com.belveria.data.Toponym;
import com.fenvelin.libs.geocoding.GeocodingResult;
import com.fenvelin.libs.geocoding.GeocodingUtils;
import com.fenvelin.libs.sityapi.SityAPIException;

/**
 * Names the place a map shows: the wider the view, the wider the place (country, then
 * administrative areas, commune, locality), down to a given depth. Blocks on the network.
 */
public class ToponymLocalizer {

    /** Zoom levels from which each level of place is named: country, area 1, area 2, commune, locality. */
    private static final int[] MIN_ZOOMS = {0, 6, 8, 11, 13};

    private final int mDepth;

    /**
     * @param depth how many levels below the country may be named (4: down to the locality)
     */
    public ToponymLocalizer(int depth) {
        mDepth = depth;
    }

    /**
     * @return the place, or null when it can't be found
     */
    public Toponym findLocation(Location location, int zoom) {
        GeocodingResult result;
        try {
            result = GeocodingUtils.reverseGeocode(location.getLatitude(), location.getLongitude());
        } catch (SityAPIException e) {
            return null;
        }
        if (!result.isSucceeded()) return null;
        String[] names = {result.getCountry(), result.getAdmin_area1(), result.getAdmin_area2(), result.getCommune(), result.getLocalite()};
        String name = null;
        for (int level = 0; level <= Math.min(mDepth, names.length - 1); level++) {
            if (zoom >= MIN_ZOOMS[level] && names[level] != null) name = names[level];
        }
        if (name == null) return null;
        return new Toponym(name, location.getLatitude(), location.getLongitude(), null);
    }
}
