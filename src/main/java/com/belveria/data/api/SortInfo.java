/*
 * Describes a single-field sort as a sort key string plus a direction, and turns it into
 * SortParams for the API and, by delegation, the local database. isValidForObject limits which
 * keys each entity class accepts, and buildObjectForAPI maps each key to a field name, adding the
 * current reference location as a point for the two proximity keys. The static presets are shared
 * mutable instances, so setSort, setSortWay or invertWay on one of them change it everywhere it is
 * used. Parcel support writes type, key and direction; the locale is not written and takes the
 * default when read back.
 */
package com.belveria.data.api;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvelin.libs.sityapi.sorting.SortParams;
import com.fenvelin.libs.util.StringUtils;
import com.fenvelin.belveria.entities.Communities;
import com.fenvelin.belveria.entities.Folders;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;
import com.belveria.location.LocationReference;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Locale;

public class SortInfo implements Parcelable, QueryCommandable{

    /**
     * Empty key: maps to no field, so buildObjectForAPI returns null for it.
     */
    public static final String BASIC_SORT_TYPE_NONE = "";
    public static final String BASIC_SORT_TYPE_ALPHABETIC_LOCALIZED = "alphabeticLocalized";
    public static final String BASIC_SORT_TYPE_ALPHABETIC = "alphabetic";
    public static final String BASIC_SORT_TYPE_PER_PROXIMITY_DEPART = "distanceDepart";
    public static final String BASIC_SORT_TYPE_PER_PROXIMITY_LOCATION = "distanceLocation";
    public static final String BASIC_SORT_TYPE_PER_DATE = "creationDate";
    public static final String BASIC_SORT_TYPE_PER_AMOUNT = "amount";
    public static final String BASIC_SORT_TYPE_PER_ELEVATION = "elevation";
    public static final String BASIC_SORT_TYPE_PER_MAIN_DURATION = "mainDuration";
    public static final String BASIC_SORT_TYPE_PER_MAIN_DIFFICULTY = "mainDifficulty";
    public static final String BASIC_SORT_TYPE_PER_LENGTH = "length";
    public static final String BASIC_SORT_TYPE_PER_RATING = "rating";

    private static final int COMPLEX_SORT_TYPE = 10;
    private static final int SINGLE_SORT_TYPE = 1;

    private int mSortType;
    private String mSort;
    private String mWay;
    /**
     * Captured when the object is built, including the static presets at class load and instances
     * read from a parcel, so a later change of default locale is not seen by existing objects.
     */
    private Locale mLocale = Locale.getDefault();

    public static final String WAY_DESC = "desc";
    public static final String WAY_ASC = "asc";

    /**
     * By assigning "none" to this attribute, we say that the results are not sorted.
     */
    public static final SortInfo NONE = new SortInfo(BASIC_SORT_TYPE_NONE);
    public static final SortInfo ALPHABETIC_LOCALIZED = new SortInfo(BASIC_SORT_TYPE_ALPHABETIC_LOCALIZED);
    public static final SortInfo ALPHABETIC = new SortInfo(BASIC_SORT_TYPE_ALPHABETIC);
    /**
     * The only preset created descending; every other preset gets ascending from the one-argument
     * constructor.
     */
    public static final SortInfo PER_DATE = new SortInfo(BASIC_SORT_TYPE_PER_DATE, WAY_DESC);
    public static final SortInfo PER_PROXIMITY_DEPART = new SortInfo(BASIC_SORT_TYPE_PER_PROXIMITY_DEPART);
    public static final SortInfo PER_PROXIMITY_LOCATION = new SortInfo(BASIC_SORT_TYPE_PER_PROXIMITY_LOCATION);

    public static final SortInfo PER_LENGTH = new SortInfo(BASIC_SORT_TYPE_PER_LENGTH);
    public static final SortInfo PER_MAIN_DURATION = new SortInfo(BASIC_SORT_TYPE_PER_MAIN_DURATION);

    public static final SortInfo PER_AMOUNT = new SortInfo(BASIC_SORT_TYPE_PER_AMOUNT);
    public static final SortInfo PER_RATING = new SortInfo(BASIC_SORT_TYPE_PER_RATING);

    public SortInfo(String sort){
        mSortType = SINGLE_SORT_TYPE;
        mSort = sort;
        mWay = WAY_ASC;
    }

    public SortInfo(String sort, String way){
        mSortType = SINGLE_SORT_TYPE;
        mSort = sort;
        mWay = way;
    }

    public boolean isValidForObject(Class clazz){
        // Trails accept the widest set, including elevation, difficulty and length; plain
        // alphabetic is accepted only for Folders, any class not listed accepts only the empty
        // key, and a null key fails every check because equals is called on the constants.
        if(clazz == Trails.class)
            return (BASIC_SORT_TYPE_NONE.equals(mSort) ||
                    BASIC_SORT_TYPE_ALPHABETIC_LOCALIZED.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_PROXIMITY_DEPART.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_DATE.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_ELEVATION.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_LENGTH.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_MAIN_DIFFICULTY.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_MAIN_DURATION.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_RATING.equals(mSort));
        else if(clazz == Pois.class)
            return (BASIC_SORT_TYPE_NONE.equals(mSort) ||
                    BASIC_SORT_TYPE_ALPHABETIC_LOCALIZED.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_PROXIMITY_LOCATION.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_DATE.equals(mSort) ||
                    BASIC_SORT_TYPE_PER_RATING.equals(mSort));
        else if(clazz == Communities.class)
            return (BASIC_SORT_TYPE_NONE.equals(mSort) ||
                BASIC_SORT_TYPE_ALPHABETIC_LOCALIZED.equals(mSort) ||
                BASIC_SORT_TYPE_PER_PROXIMITY_LOCATION.equals(mSort) ||
                BASIC_SORT_TYPE_PER_DATE.equals(mSort) ||
                BASIC_SORT_TYPE_PER_AMOUNT.equals(mSort));
        else if(clazz == Folders.class)
            return (BASIC_SORT_TYPE_NONE.equals(mSort) ||
                BASIC_SORT_TYPE_ALPHABETIC.equals(mSort));
        else
            return (BASIC_SORT_TYPE_NONE.equals(mSort));
    }

    public void setSort(String sort){
        mSort = sort;
    }

    public String getSort(){
        return mSort;
    }

    public void setSortWay(String way){
        mWay = way;
    }

    public String getSortWay(){
        return mWay;
    }

    private String getFieldBasedOnLocale(String field){
        // Appends the locale's language code, passed through StringUtils.capitalize, to the field,
        // giving a per-language field name for the localized alphabetic sort.
        return field+ StringUtils.capitalize(mLocale.getLanguage());
    }

    public void invertWay(){
        // Anything that is not desc, including asc, null or an unknown string, becomes desc; only
        // desc becomes asc.
        if(WAY_DESC.equals(mWay)) mWay = WAY_ASC;
        else mWay = WAY_DESC;
    }

    @Override
    public SortParams buildObjectForAPI(){
        String field = null;

        // The key must be non-null, since each branch calls equals on getSort(); a key matching no
        // branch leaves field null.
        if(getSort().equals(BASIC_SORT_TYPE_ALPHABETIC)){
            field = "name";
        }else if(getSort().equals(BASIC_SORT_TYPE_ALPHABETIC_LOCALIZED)){
            field = getFieldBasedOnLocale("name");
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_PROXIMITY_DEPART)){
            field = "depart";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_PROXIMITY_LOCATION)){
            field = "location";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_MAIN_DURATION)){
            field = "duration";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_MAIN_DIFFICULTY)){
            field = "difficulty";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_LENGTH)){
            field = "length";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_DATE)){
            field = "creationDate";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_RATING)){
            field = "rating";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_ELEVATION)){
            field = "elevation";
        }else if(getSort().equals(BASIC_SORT_TYPE_PER_AMOUNT)){
            field = "amount";
        }

        // Unknown or empty keys produce null instead of a SortParams.
        if(field == null) return null;
        else{
            String strWay = "asc";
            // Only an exact asc stays ascending; null or any other string sorts descending.
            if(!WAY_ASC.equals(mWay)) strWay = "desc";

            if(getSort().equals(BASIC_SORT_TYPE_PER_PROXIMITY_DEPART) || getSort().equals(BASIC_SORT_TYPE_PER_PROXIMITY_LOCATION)) {

                // Proximity sorts need a reference location; without one the method returns null,
                // the same result as an unknown key.
                Location ref = LocationReference.instance().getReference();
                // JTS coordinates take x then y, so longitude is passed before latitude.
                if (ref != null)
                    return new SortParams(field, strWay, new GeometryFactory().createPoint(new Coordinate(ref.getLongitude(), ref.getLatitude())));
                else
                    return null;
            }else
                return new SortParams(field, strWay);
        }
    }

    @Override
    public SortParams buildObjectForLocalDatabase() {
        // Local queries get the same SortParams, including the reference location lookup.
        return buildObjectForAPI();
    }

    @SuppressWarnings("all")
    protected SortInfo(Parcel in) {
        // Read order mirrors writeToParcel: type, key, then direction.
        mSortType = in.readInt();
        mSort = in.readString();
        mWay = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("all")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSortType);
        dest.writeString(mSort);
        dest.writeString(mWay);
    }

    public static final Creator<SortInfo> CREATOR = new Creator<SortInfo>() {
        @Override
        public SortInfo createFromParcel(Parcel in) {
            return new SortInfo(in);
        }

        @Override
        public SortInfo[] newArray(int size) {
            return new SortInfo[size];
        }
    };
}
