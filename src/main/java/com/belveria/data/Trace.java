package com.belveria.data;

import android.location.Location;
import android.os.Parcel;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.LocationPath;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a track, in order (interim: owned by model).
 */
public class Trace {

    private final ArrayList<Location> mSegments = new ArrayList<>();

    public Trace(LocationPath path) {
        for (int i = 0; i < path.getCountOfPoints(); i++) {
            Location l = new Location("Fenvelin");
            l.setLatitude(path.getLocationAtIndex(i).getLatitude());
            l.setLongitude(path.getLocationAtIndex(i).getLongitude());
            mSegments.add(l);
        }
    }

    public List<Location> getSegments() {
        return mSegments;
    }

    /** The smallest box holding every point (null without points). */
    public BBOX getBBOX() {
        if (mSegments.isEmpty()) return null;
        BBOX box = new BBOX(Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE);
        for (Location l : mSegments) {
            box.xmin = Math.min(box.xmin, l.getLongitude());
            box.xmax = Math.max(box.xmax, l.getLongitude());
            box.ymin = Math.min(box.ymin, l.getLatitude());
            box.ymax = Math.max(box.ymax, l.getLatitude());
        }
        return box;
    }

    public LocationPath toLocationPath() {
        LocationPath path = new LocationPath();
        for (Location l : mSegments) path.addLocation(new com.fenvelin.libs.maps.Location(l.getLatitude(), l.getLongitude()));
        return path;
    }

    /** The points as their count (-1: no trace) and latitude, longitude pairs. */
    static void writeToParcel(Trace trace, Parcel dest) {
        dest.writeInt(trace == null ? -1 : trace.mSegments.size());
        if (trace != null) for (Location l : trace.mSegments) {
            dest.writeDouble(l.getLatitude());
            dest.writeDouble(l.getLongitude());
        }
    }

    static Trace readFromParcel(Parcel in) {
        int count = in.readInt();
        if (count < 0) return null;
        LocationPath path = new LocationPath();
        for (int i = 0; i < count; i++) path.addLocation(new com.fenvelin.libs.maps.Location(in.readDouble(), in.readDouble()));
        return new Trace(path);
    }
}
