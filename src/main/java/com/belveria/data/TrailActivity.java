/*
 * Holds one activity of a trail, its category with a difficulty and a duration, and carries them
 * across Parcels in the order category, difficulty, duration, which the Parcel constructor reads
 * back.
 */
package com.belveria.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way of doing a trail: its category (hiking, cycling ...), difficulty and duration.
 */
public class TrailActivity implements Parcelable {

    private Category mCategory;
    private int mDifficulty;
    /**
     * Plain ints: unlike Trail's nullable measures, an unknown duration is a negative number
     * rather than null.
     */
    private int mDuration;

    /**
     * @param difficulty 0 (very easy) to 4 (very hard)
     * @param duration   in minutes, negative when unknown
     */
    public TrailActivity(Category category, int difficulty, int duration) {
        mCategory = category;
        mDifficulty = difficulty;
        mDuration = duration;
    }

    protected TrailActivity(Parcel in) {
        // The category is a nested Parcelable and comes back null if null was written.
        mCategory = in.readParcelable(Category.class.getClassLoader());
        mDifficulty = in.readInt();
        mDuration = in.readInt();
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public int getDifficulty() {
        return mDifficulty;
    }

    public void setDifficulty(int difficulty) {
        // No range check: any int is stored.
        mDifficulty = difficulty;
    }

    /**
     * @return the duration in minutes, negative when unknown
     */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads; changing one needs the other.
        dest.writeParcelable(mCategory, flags);
        dest.writeInt(mDifficulty);
        dest.writeInt(mDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrailActivity> CREATOR = new Creator<TrailActivity>() {
        @Override
        public TrailActivity createFromParcel(Parcel in) {
            return new TrailActivity(in);
        }

        @Override
        public TrailActivity[] newArray(int size) {
            return new TrailActivity[size];
        }
    };
}
