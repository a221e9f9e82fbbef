package com.belveria.data;

import android.location.Location;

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
}
