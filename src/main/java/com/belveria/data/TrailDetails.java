/*
 * Holds the parts of a trail that come with its details: a description, the places along it, its
 * photos and its trace. They travel across Parcels as description, places, media, then trace, and
 * the Parcel constructor reads them in that order.
 */
package com.belveria.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a trail's details hold beyond the list entry: its description, its trace, the places along
 * it and its photos.
 */
public class TrailDetails implements Parcelable {

    private String mDescription;
    /**
     * Start empty; the Parcel constructor fills these same lists, and the setters replace them
     * with the caller's lists as given.
     */
    private ArrayList<Place> mPlaces = new ArrayList<>();
    private ArrayList<Media> mMedia = new ArrayList<>();
    private Trace mTrace;

    public TrailDetails() {
    }

    protected TrailDetails(Parcel in) {
        mDescription = in.readString();
        in.readTypedList(mPlaces, Place.CREATOR);
        in.readTypedList(mMedia, Media.CREATOR);
        // The trace is written with writeParcelable, so a missing trace comes back as null.
        mTrace = in.readParcelable(Trace.class.getClassLoader());
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public ArrayList<Place> getPlaces() {
        return mPlaces;
    }

    public void setPlaces(ArrayList<Place> places) {
        mPlaces = places;
    }

    public ArrayList<Media> getMedia() {
        return mMedia;
    }

    public void setMedia(ArrayList<Media> media) {
        mMedia = media;
    }

    /** @return the trace, null when the platform sent none */
    public Trace getTrace() {
        return mTrace;
    }

    public void setTrace(Trace trace) {
        mTrace = trace;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDescription);
        dest.writeTypedList(mPlaces);
        dest.writeTypedList(mMedia);
        // Last, matching the read order; the typed lists need Place.CREATOR and Media.CREATOR on
        // the reading side.
        dest.writeParcelable(mTrace, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrailDetails> CREATOR = new Creator<TrailDetails>() {
        @Override
        public TrailDetails createFromParcel(Parcel in) {
            return new TrailDetails(in);
        }

        @Override
        public TrailDetails[] newArray(int size) {
            return new TrailDetails[size];
        }
    };
}
