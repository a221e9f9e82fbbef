package com.fenvelin.libs.recorder;

/**
 * A photo taken during a recording: its file and where it was taken (null when unknown).
 */
public class RecorderMedia {

    private final String mFilename;
    private final GPSLocation mLocation;

    public RecorderMedia(String filename, GPSLocation location) {
        mFilename = filename;
        mLocation = location;
    }

    public String getFilename() {
        return mFilename;
    }

    public GPSLocation getLocation() {
        return mLocation;
    }

    /** A photo is its file. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RecorderMedia && mFilename.equals(((RecorderMedia) o).mFilename);
    }

    @Override
    public int hashCode() {
        return mFilename.hashCode();
    }
}
