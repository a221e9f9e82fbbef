/*
 * Holds a list of filter criteria elements and turns it into the flat FilterCriteria list used by
 * both the remote API and the local database, since buildObjectForLocalDatabase just delegates to
 * buildObjectForAPI. The list is shared by reference through the getter, the setter and the NONE
 * constant, while the copy constructor builds a new list over the same element objects. Parcel
 * support writes the type int and then the typed list, and the Parcel constructor reads them back
 * in that order.
 */
package com.belveria.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.belveria.data.filters.FilterCriteriaElement;
import com.belveria.data.filters.FilterCriteriaElementProximity;

import java.util.ArrayList;

/**
 * Query filter made of criteria elements plus a basic filter type, which is always
 * BASIC_FILTER_NONE.
 */
public class FilterInfo implements Parcelable, QueryCommandable{

    private static final int COMPLEX_FILTER_TYPE = 10;
    private static final int BASIC_FILTER_NONE = 0;

    private int mBasicFilterType;

    private ArrayList<FilterCriteriaElement> mCriterias = new ArrayList<>();

    /**
     * Shared instance: because getCriterias returns the live list, adding to it through NONE
     * changes it for every caller holding NONE.
     */
    public static final FilterInfo NONE = new FilterInfo(BASIC_FILTER_NONE);
    public FilterInfo(){
        mBasicFilterType = BASIC_FILTER_NONE;
        mCriterias = new ArrayList<>();
    }

    private FilterInfo(int filterType){
        if(filterType == BASIC_FILTER_NONE){
            mBasicFilterType = filterType;
            mCriterias = new ArrayList<>();
        }
    }

    /**
     * New list over the same element objects, so adding or removing elements leaves the source
     * alone, but changing an element is seen by both filters.
     */
    public FilterInfo(FilterInfo filter){
        mBasicFilterType = filter.mBasicFilterType;
        mCriterias = new ArrayList<>(filter.mCriterias);
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here; a
     * null list would make buildObjectForAPI throw on size().
     */
    public void setCriterias(ArrayList<FilterCriteriaElement> criterias){
        mCriterias = criterias;
    }

    public ArrayList<FilterCriteriaElement> getCriterias(){
        return mCriterias;
    }

    public boolean isValidForObject(Class clazz){
        return true;
    }

    @Override
    public ArrayList<FilterCriteria> buildObjectForAPI(){
        // Each element may yield several criteria, appended in element order; with no elements the
        // result is an empty list, not null.
        ArrayList<FilterCriteria> criterias = new ArrayList<>();
        for(int i = 0; i < mCriterias.size(); i++)
            criterias.addAll(mCriterias.get(i).toFilterCriterias());
        return criterias;
    }

    public boolean hasFilterWithFieldName(String fieldName){
        // Any other field name is rejected with IllegalArgumentException before the list is
        // scanned.
        if(!fieldName.equals("depart") && !fieldName.equals("location")) throw new IllegalArgumentException("This method doesn't work for other fields than depart and location");

        for(int i = 0; i < mCriterias.size(); i++){
            FilterCriteriaElement element = mCriterias.get(i);
            if(element instanceof FilterCriteriaElementProximity && element.isEnabled()){
                // Any enabled proximity filter matches, whichever of the two fields was asked
                return true;
            }
        }
        // No elements, or only disabled or non-proximity ones, gives false.
        return false;
    }

    @Override
    public ArrayList<FilterCriteria> buildObjectForLocalDatabase() {
        return buildObjectForAPI();
    }

    /*
     *
     *      Parcel
     *
     */

    @SuppressWarnings("all")
    protected FilterInfo(Parcel in) {
        // Read order must match writeToParcel: the basic filter type, then the criteria elements.
        mBasicFilterType = in.readInt();
        mCriterias = in.createTypedArrayList(FilterCriteriaElement.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("all")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBasicFilterType);
        dest.writeTypedList(mCriterias);
    }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };
}
