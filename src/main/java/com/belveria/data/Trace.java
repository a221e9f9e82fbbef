/*
 * Holds a trail's points as Android Locations that carry latitude and longitude only. A trace is
 * built from the library's LocationPath, or from a GeoJSON geometry map through fromGeometry,
 * which first gathers the coordinates into a LocationPath; toLocationPath converts back, and
 * getBBOX bounds the points. For Parcels the points are split into two parallel double arrays,
 * latitudes then longitudes.
 */
package com.belveria.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.LocationPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The track of a trail: its points in order.
 */
public class Trace implements Parcelable {

    /**
     * Points in path order; every entry has the provider name "trace" and no altitude, time or
     * accuracy set.
     */
    private final ArrayList<Location> mSegments = new ArrayList<>();

    public Trace(LocationPath path) {
        for (int i = 0; i < path.getCountOfPoints(); i++) {
            Location location = new Location("trace");
            location.setLatitude(path.getLocationAtIndex(i).getLatitude());
            location.setLongitude(path.getLocationAtIndex(i).getLongitude());
            mSegments.add(location);
        }
    }

    /**
     * @param geometry a GeoJSON LineString ("coordinates": [[lng, lat], ...]) or MultiLineString
     *                 (its lines one after the other) as the platform sends it
     * @return its trace, null without coordinates
     */
    public static Trace fromGeometry(Map<String, Object> geometry) {
        // Anything other than a list under "coordinates", or no map at all, yields null rather
        // than an empty trace.
        if (geometry == null || !(geometry.get("coordinates") instanceof List)) return null;
        List<?> lines = (List<?>) geometry.get("coordinates");
        // A LineString's coordinates form a single line, so wrapping them lets the same two loops
        // read both shapes; any type other than "MultiLineString" is treated as a LineString.
        if (!"MultiLineString".equals(geometry.get("type"))) lines = Collections.singletonList(lines);
        LocationPath path = new LocationPath();
        for (Object line : lines) {
            for (Object point : (List<?>) line) {
                List<?> lngLat = (List<?>) point;
                // GeoJSON puts longitude first, so index 1 becomes the latitude: [2.35, 48.85]
                // gives latitude 48.85 and longitude 2.35. Any Number type is accepted, integers
                // included.
                path.addLocation(new com.fenvelin.libs.maps.Location(((Number) lngLat.get(1)).doubleValue(), ((Number) lngLat.get(0)).doubleValue()));
            }
        }
        return new Trace(path);
    }

    public ArrayList<Location> getSegments() {
        return mSegments;
    }

    public LocationPath toLocationPath() {
        LocationPath path = new LocationPath();
        for (Location l : mSegments) path.addLocation(new com.fenvelin.libs.maps.Location(l.getLatitude(), l.getLongitude()));
        return path;
    }

    /** @return the box around the points, null without points */
    public BBOX getBBOX() {
        if (mSegments.isEmpty()) return null;
        BBOX bbox = new BBOX(180, -180, 90, -90);
        for (Location l : mSegments) {
            // Longitude feeds the x bounds and latitude the y bounds.
            bbox.xmin = Math.min(bbox.xmin, l.getLongitude());
            bbox.xmax = Math.max(bbox.xmax, l.getLongitude());
            bbox.ymin = Math.min(bbox.ymin, l.getLatitude());
            bbox.ymax = Math.max(bbox.ymax, l.getLatitude());
        }
        return bbox;
    }

    protected Trace(Parcel in) {
        // The point count comes from the latitude array, which writeToParcel writes with the same
        // length as the longitude array.
        double[] latitudes = in.createDoubleArray();
        double[] longitudes = in.createDoubleArray();
        for (int i = 0; i < latitudes.length; i++) {
            Location location = new Location("trace");
            location.setLatitude(latitudes[i]);
            location.setLongitude(longitudes[i]);
            mSegments.add(location);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only latitude and longitude survive the Parcel; anything else set on the Locations is
        // dropped.
        double[] latitudes = new double[mSegments.size()];
        double[] longitudes = new double[mSegments.size()];
        for (int i = 0; i < latitudes.length; i++) {
            latitudes[i] = mSegments.get(i).getLatitude();
            longitudes[i] = mSegments.get(i).getLongitude();
        }
        dest.writeDoubleArray(latitudes);
        dest.writeDoubleArray(longitudes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trace> CREATOR = new Creator<Trace>() {
        @Override
        public Trace createFromParcel(Parcel in) {
            return new Trace(in);
        }

        @Override
        public Trace[] newArray(int size) {
            return new Trace[size];
        }
    };
}
