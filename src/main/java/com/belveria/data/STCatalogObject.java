/*
 * Holds the fields shared by trails and places and carries them across Parcels: the Parcel
 * constructor reads them in exactly the order writeToParcel writes them, so subclasses such as
 * Trail call super first in both directions and append their own fields after. Getters and setters
 * expose the fields without copying, and the categories list is kept non-null by its initial value
 * and by setCategories. Identity comes from the id and the runtime class through equals and
 * hashCode. share hands the title to the system share sheet.
 */
package com.belveria.data;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.Geolocalizable;

import java.util.ArrayList;
import java.util.Date;

/**
 * What trails and places of the platform have in common: id, name, position, author, categories,
 * dates, region, rating and visibility.
 */
public abstract class STCatalogObject implements UserSharable, com.fenvelin.libs.data.CatalogObject, Geolocalizable {

    public static final String VISIBILITY_PRIVATE = "private";
    public static final String VISIBILITY_PUBLIC = "public";

    /**
     * Platform id; equals and hashCode rely on it alone, so two objects of the same class with the
     * same id count as the same whatever their other fields hold.
     */
    protected long mID;
    protected String mName;
    protected String mIconUrl;
    protected Location mLocation;
    protected STCatalogObjectOwner mAuthor;
    protected Date mCreationDate;
    protected Date mEditionDate;
    protected String mRegion;
    protected boolean mFavorite;
    protected boolean mOnFreeAccess;
    /**
     * Starts public; the Parcel constructor overwrites it with whatever string was written, null
     * included.
     */
    protected String mVisibility = VISIBILITY_PUBLIC;
    protected ArrayList<Category> mCategories = new ArrayList<>();
    /**
     * Default below the 0 to 5 range, so a freshly built object reads as unrated until setRating
     * or a Parcel gives it a value.
     */
    protected float mRating = -1;

    protected STCatalogObject() {
    }

    protected STCatalogObject(Parcel in) {
        // Reads must follow writeToParcel's order field for field; a mismatch shifts every later
        // value, for instance reading the region where the icon URL was written.
        mID = in.readLong();
        mName = in.readString();
        mIconUrl = in.readString();
        mLocation = in.readParcelable(Location.class.getClassLoader());
        mAuthor = in.readParcelable(STCatalogObjectOwner.class.getClassLoader());
        mCreationDate = ParcelHelper.readDate(in);
        mEditionDate = ParcelHelper.readDate(in);
        mRegion = in.readString();
        // Booleans travel as ints: 1 is true, any other value false.
        mFavorite = in.readInt() == 1;
        mOnFreeAccess = in.readInt() == 1;
        mVisibility = in.readString();
        // Fills the list created by the field initialiser rather than replacing it.
        in.readTypedList(mCategories, Category.CREATOR);
        mRating = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeString(mName);
        dest.writeString(mIconUrl);
        dest.writeParcelable(mLocation, flags);
        dest.writeParcelable(mAuthor, flags);
        ParcelHelper.writeDate(dest, mCreationDate);
        ParcelHelper.writeDate(dest, mEditionDate);
        dest.writeString(mRegion);
        dest.writeInt(mFavorite ? 1 : 0);
        dest.writeInt(mOnFreeAccess ? 1 : 0);
        dest.writeString(mVisibility);
        dest.writeTypedList(mCategories);
        dest.writeFloat(mRating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getID() {
        return mID;
    }

    public void setID(long id) {
        mID = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    /**
     * @return the picture of the object, or null when it has none (then getDefaultIconUrl serves)
     */
    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    public STCatalogObjectOwner getAuthor() {
        return mAuthor;
    }

    public void setAuthor(STCatalogObjectOwner author) {
        mAuthor = author;
    }

    @Override
    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    @Override
    public Date getEditionDate() {
        return mEditionDate;
    }

    public void setEditionDate(Date editionDate) {
        mEditionDate = editionDate;
    }

    @Override
    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    @Override
    public boolean isOnFreeAccess() {
        return mOnFreeAccess;
    }

    public void setOnFreeAccess(boolean onFreeAccess) {
        mOnFreeAccess = onFreeAccess;
    }

    /**
     * @return VISIBILITY_PRIVATE or VISIBILITY_PUBLIC
     */
    @Override
    public String getVisibility() {
        return mVisibility;
    }

    public void setVisibility(String visibility) {
        mVisibility = visibility;
    }

    /**
     * @return the categories, the main one first; never null
     */
    public ArrayList<Category> getCategories() {
        return mCategories;
    }

    public void setCategories(ArrayList<Category> categories) {
        // Null becomes an empty list so getCategories and getMainCategory never see null; a
        // non-null list is stored as given, so later changes to it show here.
        mCategories = categories == null ? new ArrayList<Category>() : categories;
    }

    /**
     * @return the first category, or null
     */
    public Category getMainCategory() {
        return mCategories.isEmpty() ? null : mCategories.get(0);
    }

    /**
     * @return the average rating (0 to 5), negative when nobody rated
     */
    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = rating;
    }

    /**
     * Offers the object's name to the apps that take text.
     */
    @Override
    public void share() {
        // The shared text and the chooser title are both the name, taken through getTitle.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getTitle());
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an activity, as an application context is.
        App.getApplication().startActivity(Intent.createChooser(send, getTitle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a trail and a place sharing an id are unequal,
        // and a subclass instance never equals a parent-class instance.
        return o != null && o.getClass() == getClass() && ((STCatalogObject) o).mID == mID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high half into its low half, staying
        // consistent with equals on the id; for id 4294967296 (1 shifted left 32) the halves are 1
        // and 0, giving 1.
        return (int) (mID ^ (mID >>> 32));
    }
}
