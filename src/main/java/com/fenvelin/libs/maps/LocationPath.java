package com.fenvelin.libs.maps;

import java.util.ArrayList;

/**
 * An ordered list of points: a recorded or a loaded track.
 */
public class LocationPath {

    private final ArrayList<Location> mLocations = new ArrayList<>();

    public void addLocation(Location location) {
        mLocations.add(location);
    }

    public int getCountOfPoints() {
        return mLocations.size();
    }

    public Location getLocationAtIndex(int index) {
        return mLocations.get(index);
    }
}
