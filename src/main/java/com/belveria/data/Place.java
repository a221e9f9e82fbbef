/*
 * Adds a map symbol address and a description to its superclass's fields, and parcels them after
 * the superclass's own.
 */
package com.belveria.data;

import android.os.Parcel;

import com.belveria.BuildConfig;

/**
 * A point of interest (the platform's "pois").
 */
public class Place extends STCatalogObject {

    private String mSymbolUrl;
    private String mDescription;

    public Place() {
    }

    /**
     * Superclass fields come first, then the symbol and the description, in the order
     * writeToParcel writes them.
     */
    protected Place(Parcel in) {
        super(in);
        mSymbolUrl = in.readString();
        mDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSymbolUrl);
        dest.writeString(mDescription);
    }

    /**
     * Builds an android.resource address to the img_default_poi drawable in this app's own
     * package, taking the package name from BuildConfig.APPLICATION_ID.
     */
    @Override
    public String getDefaultIconUrl() {
        return "android.resource://" + BuildConfig.APPLICATION_ID + "/drawable/img_default_poi";
    }

    /**
     * @return the icon of the place's pin on the map, or null
     */
    public String getSymbolUrl() {
        return mSymbolUrl;
    }

    public void setSymbolUrl(String symbolUrl) {
        mSymbolUrl = symbolUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Rebuilds places through the parcel constructor, so a parcelled Place comes back as a Place.
     */
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
