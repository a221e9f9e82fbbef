package com.belveria.location;

import android.location.Location;

/**
 * A point of the followed trail that the walker has to pass; it is reached once a fix comes
 * close enough.
 */
public class CheckpointLocation extends Location {

    private boolean mReached = false;

    public CheckpointLocation(double latitude, double longitude) {
        super("Fenvelin");
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public boolean isReached() {
        return mReached;
    }

    public void setReached(boolean reached) {
        mReached = reached;
    }
}
