/*
 * Holds an owner's id, name, icon URL and label and carries them across Parcels; the Parcel
 * constructor reads the four fields in the same order writeToParcel writes them, and subclasses
 * such as User supply the CREATOR that calls it.
 */
package com.belveria.data;

import android.os.Parcel;

/**
 * Owner of catalog objects on the platform (a user or a community), with the label the platform
 * gives it.
 */
public abstract class STCatalogObjectOwner implements CatalogObjectOwner {

    public static final int LABEL_NONE = 0;
    public static final int LABEL_PRO = 1;
    public static final int LABEL_GUIDE_PLUS = 2;
    public static final int LABEL_GUIDE = 3;

    /**
     * An int, unlike the long id of catalog objects; User's equals and hashCode are built on it.
     */
    protected int mID;
    protected String mName;
    protected String mIconUrl;
    /**
     * A new owner carries no label until setLabel or a Parcel sets one.
     */
    protected int mLabel = LABEL_NONE;

    protected STCatalogObjectOwner() {
    }

    protected STCatalogObjectOwner(int id, String name) {
        mID = id;
        mName = name;
    }

    protected STCatalogObjectOwner(Parcel in) {
        // Order must match writeToParcel: id, name, icon URL, label.
        mID = in.readInt();
        mName = in.readString();
        mIconUrl = in.readString();
        mLabel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeString(mName);
        dest.writeString(mIconUrl);
        dest.writeInt(mLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getID() {
        return mID;
    }

    public void setID(int id) {
        mID = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * @return LABEL_NONE, LABEL_PRO, LABEL_GUIDE_PLUS or LABEL_GUIDE
     */
    public int getLabel() {
        return mLabel;
    }

    public void setLabel(int label) {
        mLabel = label;
    }
}
