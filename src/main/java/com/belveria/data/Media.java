/*
 * Holds a photo's id, address, title and optional Location, set once by a constructor with no
 * setters, and parcels them for passing between Android components.
 */
package com.belveria.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a trail or a place, with the place it was taken when known.
 */
public class Media implements Parcelable {

    private long mID;
    private String mUrl;
    private String mTitle;
    private Location mLocation;

    public Media(long id, String url, String title, Location location) {
        mID = id;
        mUrl = url;
        mTitle = title;
        mLocation = location;
    }

    /**
     * Reads in writeToParcel's order: a long, two strings, then the Location, which the framework
     * rebuilds with its own class loader.
     */
    protected Media(Parcel in) {
        mID = in.readLong();
        mUrl = in.readString();
        mTitle = in.readString();
        mLocation = in.readParcelable(Location.class.getClassLoader());
    }

    public long getID() {
        return mID;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return where the photo was taken, or null
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * The Location goes through writeParcelable, which also writes a null one, so a photo with no
     * known place survives the trip and getLocation still returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeParcelable(mLocation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
