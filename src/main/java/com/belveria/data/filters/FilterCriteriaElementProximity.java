/*
 * Turns a point and a radius into one AROUND criterion on a field chosen by the caller, while the
 * element is enabled. The field name, coordinates and radius travel through a Parcel and drive
 * equality.
 */
package com.belveria.data.filters;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import com.fenvelin.libs.sityapi.filtering.FilterCriteria;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the objects within a radius (metres) of a point (type id 5): the start ("depart") of
 * trails, the "location" of places and communities.
 */
public class FilterCriteriaElementProximity extends FilterCriteriaElement {

    /**
     * Name of the field the AROUND criterion targets. equals and hashCode call methods on it, so
     * it must not be null.
     */
    private String mFieldName;
    private double mLatitude;
    private double mLongitude;
    private int mRadius;

    public FilterCriteriaElementProximity(String fieldName, double latitude, double longitude, int radius) {
        mFieldName = fieldName;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    protected FilterCriteriaElementProximity(Parcel in) {
        super(in);
        // Reads in the exact order writeToParcel writes: field name, latitude, longitude, radius,
        // after the superclass part.
        mFieldName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mRadius = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFieldName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mRadius);
    }

    @Override
    public int describeContents() {
        return 5;
    }

    @Override
    public String getName() {
        return "Proximity";
    }

    @Override
    public View buildFilterView(Context context) {
        return FilterViews.buildCheckBox(context, this);
    }

    @Override
    public List<FilterCriteria> toFilterCriterias() {
        if (!isEnabled()) return Collections.emptyList();
        // The values go longitude first, then latitude, then radius. A point at latitude 45.5 and
        // longitude 6.2 with radius 5000 gives "6.2", "45.5", "5000".
        return Collections.singletonList(new FilterCriteria(mFieldName, FilterCriteria.OPERATOR_AROUND,
                String.valueOf(mLongitude), String.valueOf(mLatitude), String.valueOf(mRadius)));
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        FilterCriteriaElementProximity other = (FilterCriteriaElementProximity) o;
        // Coordinates are compared with ==, so only exactly equal doubles match, and the exact
        // class check keeps subclasses apart.
        return isEnabled() == other.isEnabled() && mFieldName.equals(other.mFieldName) && mLatitude == other.mLatitude
                && mLongitude == other.mLongitude && mRadius == other.mRadius;
    }

    @Override
    public int hashCode() {
        // The hash uses only the field name and the radius, both of which equals compares, so
        // equal elements hash alike.
        return mFieldName.hashCode() * 31 + mRadius;
    }
}
