/*
 * Extends the shared catalog fields with a trail's measures, activities, localized texts and
 * optional details. Parcelling chains to STCatalogObject first and then appends the trail's own
 * fields in a fixed order that the Parcel constructor reads back, so a field added to one must be
 * added at the same place in the other. Nullable Integers go through ParcelHelper, and the details
 * travel as a nested Parcelable that may be null. Equality is the inherited one, by class and id.
 */
package com.belveria.data;

import android.os.Parcel;

import com.belveria.BuildConfig;

import java.util.ArrayList;

/**
 * A trail: its list entry (length, duration, difficulty, climb, activities, texts) and, once
 * asked for, its details.
 */
public class Trail extends STCatalogObject {

    /**
     * Integers rather than ints so that an unknown measure stays null instead of reading as 0.
     */
    private Integer mDistance;
    private Integer mMainDuration;
    private Integer mMainDifficulty;
    private Integer mAscent;
    private Integer mDescent;
    private ArrayList<TrailActivity> mActivities = new ArrayList<>();
    /**
     * Start empty for a new trail; after unparceling they hold whatever was written, null
     * included.
     */
    private LocalizedText mLocalizedInfoTitle = new LocalizedText();
    private LocalizedText mLocalizedInfoDescription = new LocalizedText();
    private TrailDetails mDetails;

    public Trail() {
    }

    protected Trail(Parcel in) {
        // The parent's fields come first in the Parcel, so super must read before any trail field.
        super(in);
        mDistance = ParcelHelper.readInteger(in);
        mMainDuration = ParcelHelper.readInteger(in);
        mMainDifficulty = ParcelHelper.readInteger(in);
        mAscent = ParcelHelper.readInteger(in);
        mDescent = ParcelHelper.readInteger(in);
        in.readTypedList(mActivities, TrailActivity.CREATOR);
        mLocalizedInfoTitle = in.readParcelable(LocalizedText.class.getClassLoader());
        mLocalizedInfoDescription = in.readParcelable(LocalizedText.class.getClassLoader());
        mDetails = in.readParcelable(TrailDetails.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelHelper.writeInteger(dest, mDistance);
        ParcelHelper.writeInteger(dest, mMainDuration);
        ParcelHelper.writeInteger(dest, mMainDifficulty);
        ParcelHelper.writeInteger(dest, mAscent);
        ParcelHelper.writeInteger(dest, mDescent);
        dest.writeTypedList(mActivities);
        dest.writeParcelable(mLocalizedInfoTitle, flags);
        dest.writeParcelable(mLocalizedInfoDescription, flags);
        dest.writeParcelable(mDetails, flags);
    }

    @Override
    public String getDefaultIconUrl() {
        // Builds an android.resource URI to the drawable img_default_trail inside this app's
        // package, whose name BuildConfig supplies at build time.
        return "android.resource://" + BuildConfig.APPLICATION_ID + "/drawable/img_default_trail";
    }

    /**
     * @return the length in metres, or null
     */
    public Integer getDistance() {
        return mDistance;
    }

    public void setDistance(Integer distance) {
        mDistance = distance;
    }

    /**
     * @return the duration of the main activity in minutes, or null
     */
    public Integer getMainDuration() {
        return mMainDuration;
    }

    public void setMainDuration(Integer mainDuration) {
        mMainDuration = mainDuration;
    }

    /**
     * @return the difficulty of the main activity, 0 (very easy) to 4 (very hard), or null
     */
    public Integer getMainDifficulty() {
        return mMainDifficulty;
    }

    public void setMainDifficulty(Integer mainDifficulty) {
        mMainDifficulty = mainDifficulty;
    }

    /**
     * @return the total climb in metres, or null
     */
    public Integer getAscent() {
        return mAscent;
    }

    public void setAscent(Integer ascent) {
        mAscent = ascent;
    }

    /**
     * @return the total descent in metres, or null
     */
    public Integer getDescent() {
        return mDescent;
    }

    public void setDescent(Integer descent) {
        mDescent = descent;
    }

    public ArrayList<TrailActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(ArrayList<TrailActivity> activities) {
        // Stored as given, null included; getActivities then returns that same list.
        mActivities = activities;
    }

    public LocalizedText getLocalizedInfoTitle() {
        return mLocalizedInfoTitle;
    }

    public LocalizedText getLocalizedInfoDescription() {
        return mLocalizedInfoDescription;
    }

    /**
     * @return the details, or null when they were not loaded
     */
    public TrailDetails getDetails() {
        return mDetails;
    }

    public void setDetails(TrailDetails details) {
        mDetails = details;
    }

    /**
     * Readers of a Parcel use this to rebuild a Trail, which in turn reads the shared fields
     * through super.
     */
    public static final Creator<Trail> CREATOR = new Creator<Trail>() {
        @Override
        public Trail createFromParcel(Parcel in) {
            return new Trail(in);
        }

        @Override
        public Trail[] newArray(int size) {
            return new Trail[size];
        }
    };
}
