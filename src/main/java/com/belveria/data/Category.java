/*
 * Holds one category's id, name, icon address and parent id, and carries them between Android
 * components as a Parcelable. Two categories are equal when their ids match, whatever their other
 * fields hold.
 */
package com.belveria.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of trails (an activity: hiking, cycling ...) or of places. A child category is
 * listed under its parent.
 */
public class Category implements Parcelable {

    private int mID;
    private String mName;
    private String mIconUrl;
    private int mParentID;

    public Category(int id, String name, String iconUrl, int parentID) {
        mID = id;
        mName = name;
        mIconUrl = iconUrl;
        mParentID = parentID;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (int, string, string, int), so a
     * change to one side must be made to the other.
     */
    protected Category(Parcel in) {
        mID = in.readInt();
        mName = in.readString();
        mIconUrl = in.readString();
        mParentID = in.readInt();
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * @return the id of the parent category, 0 for a top category
     */
    public int getParentID() {
        return mParentID;
    }

    /**
     * Any positive parent id marks a child; 0 and any negative value count as top.
     */
    public boolean isChild() {
        return mParentID > 0;
    }

    /**
     * Equality and hashCode both rest on the id alone, so a Category with id 7 and another name
     * still matches it in a set or map.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).mID == mID;
    }

    @Override
    public int hashCode() {
        return mID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeString(mName);
        dest.writeString(mIconUrl);
        dest.writeInt(mParentID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
