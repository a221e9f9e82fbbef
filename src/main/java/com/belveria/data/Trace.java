package com.belveria.data;

import android.location.Location;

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

    public LocationPath toLocationPath() {
        LocationPath path = new LocationPath();
        for (Location l : mSegments) path.addLocation(new com.fenvelin.libs.maps.Location(l.getLatitude(), l.getLongitude()));
        return path;
    }

    /** The box around the points (null without points). */
    public BBOX getBBOX() {
        if (mSegments.isEmpty()) return null;
        BBOX box = new BBOX(180, -180, 90, -90);
        for (Location l : mSegments) {
            box.xmin = Math.min(box.xmin, l.getLongitude());
            box.xmax = Math.max(box.xmax, l.getLongitude());
            box.ymin = Math.min(box.ymin, l.getLatitude());
            box.ymax = Math.max(box.ymax, l.getLatitude());
        }
        return box;
    }
}
