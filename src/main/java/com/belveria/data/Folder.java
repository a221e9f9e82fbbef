/*
 * Holds a folder's id, name, icon, owner and its counts of trails and places, and passes them
 * between Android components as a Parcelable. The no-argument constructor leaves every field at
 * its default (id 0, null strings and owner, counts 0) until the setters fill them.
 */
package com.belveria.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's folder (list) of trails and places.
 */
public class Folder implements Parcelable {

    private long mID;
    private String mName;
    private String mIconUrl;
    /**
     * Parcelled as a nested Parcelable, so its concrete class is recorded and rebuilt on reading;
     * it may be null.
     */
    private STCatalogObjectOwner mOwner;
    private int mTrailsCount;
    private int mPlacesCount;

    public Folder() {
    }

    public Folder(long id, String name, STCatalogObjectOwner owner) {
        mID = id;
        mName = name;
        mOwner = owner;
    }

    protected Folder(Parcel in) {
        mID = in.readLong();
        mName = in.readString();
        mIconUrl = in.readString();
        // Uses the owner type's class loader to find the class that writeParcelable recorded; a
        // null owner reads back as null.
        mOwner = in.readParcelable(STCatalogObjectOwner.class.getClassLoader());
        mTrailsCount = in.readInt();
        mPlacesCount = in.readInt();
    }

    public long getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * @return the user or community owning the folder, or null
     */
    public STCatalogObjectOwner getOwner() {
        return mOwner;
    }

    public int getTrailsCount() {
        return mTrailsCount;
    }

    public void setTrailsCount(int trailsCount) {
        mTrailsCount = trailsCount;
    }

    public int getPlacesCount() {
        return mPlacesCount;
    }

    public void setPlacesCount(int placesCount) {
        mPlacesCount = placesCount;
    }

    /**
     * The field order here must stay the same as in the reading constructor: long, string, string,
     * owner, int, int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeString(mName);
        dest.writeString(mIconUrl);
        dest.writeParcelable(mOwner, flags);
        dest.writeInt(mTrailsCount);
        dest.writeInt(mPlacesCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
