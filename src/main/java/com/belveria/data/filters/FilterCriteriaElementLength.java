/*
 * Turns a minimum and a maximum length into one BETWEEN criterion on "length" while the element is
 * enabled. Both bounds travel through a Parcel and drive equality and hashing.
 */
package com.belveria.data.filters;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import com.fenvelin.libs.sityapi.filtering.FilterCriteria;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the trails whose length in metres lies between a minimum and a maximum (type id 4).
 */
public class FilterCriteriaElementLength extends FilterCriteriaElement {

    public static final String FIELD = "length";

    private int mMinLength;
    private int mMaxLength;

    public FilterCriteriaElementLength(int minLength, int maxLength) {
        mMinLength = minLength;
        mMaxLength = maxLength;
    }

    protected FilterCriteriaElementLength(Parcel in) {
        super(in);
        // Bounds are read in the order writeToParcel writes them, minimum then maximum, after the
        // superclass part.
        mMinLength = in.readInt();
        mMaxLength = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mMinLength);
        dest.writeInt(mMaxLength);
    }

    @Override
    public int describeContents() {
        // Type id 4; the range-bars subclass returns 8 instead.
        return 4;
    }

    public int getMinLength() {
        return mMinLength;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    @Override
    public String getName() {
        return "Length";
    }

    @Override
    public View buildFilterView(Context context) {
        return FilterViews.buildCheckBox(context, this);
    }

    @Override
    public List<FilterCriteria> toFilterCriterias() {
        if (!isEnabled()) return Collections.emptyList();
        // Bounds go out as given, minimum first: 1000 and 5000 give the values "1000" and "5000".
        return Collections.singletonList(new FilterCriteria(FIELD, FilterCriteria.OPERATOR_BETWEEN,
                String.valueOf(mMinLength), String.valueOf(mMaxLength)));
    }

    @Override
    public boolean equals(Object o) {
        // The exact class check keeps a range-bars element from being equal to a plain one with
        // the same bounds.
        if (o == null || o.getClass() != getClass()) return false;
        FilterCriteriaElementLength other = (FilterCriteriaElementLength) o;
        return isEnabled() == other.isEnabled() && mMinLength == other.mMinLength && mMaxLength == other.mMaxLength;
    }

    @Override
    public int hashCode() {
        // For example, a minimum of 1000 and a maximum of 5000 hash to 31*1000+5000 = 36000. The
        // enabled flag is left out, which is consistent with equals.
        return 31 * mMinLength + mMaxLength;
    }
}
