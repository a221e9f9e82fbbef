/*
 * A platform user, which adds only id-based equality and a CREATOR to the shared owner fields.
 */
package com.belveria.data;

import android.os.Parcel;

/**
 * A user of the platform.
 */
public class User extends STCatalogObjectOwner {

    public User() {
    }

    public User(int id, String name) {
        super(id, name);
    }

    protected User(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        // Any User, subclasses included, with the same id is equal whatever its name or label;
        // hashCode returns that id to match.
        return o instanceof User && ((User) o).mID == mID;
    }

    @Override
    public int hashCode() {
        return mID;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
