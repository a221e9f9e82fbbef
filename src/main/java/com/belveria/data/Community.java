/*
 * Adds a description to the owner fields of its superclass and parcels it after them; equality is
 * by the inherited id only.
 */
package com.belveria.data;

import android.os.Parcel;

/**
 * A community of the platform: a group that owns trails and places.
 */
public class Community extends STCatalogObjectOwner {

    private String mDescription;

    public Community() {
    }

    public Community(int id, String name) {
        super(id, name);
    }

    /**
     * The superclass reads its fields first, then the description, matching writeToParcel, which
     * writes the superclass's fields first and the description last.
     */
    protected Community(Parcel in) {
        super(in);
        mDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mDescription);
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Compares only the id, so communities sharing an id are equal even when their names or
     * descriptions differ; hashCode returns that same id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Community && ((Community) o).mID == mID;
    }

    @Override
    public int hashCode() {
        return mID;
    }

    public static final Creator<Community> CREATOR = new Creator<Community>() {
        @Override
        public Community createFromParcel(Parcel in) {
            return new Community(in);
        }

        @Override
        public Community[] newArray(int size) {
            return new Community[size];
        }
    };
}
