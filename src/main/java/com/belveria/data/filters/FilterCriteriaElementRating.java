/*
 * Emits one MIN criterion on "rating", with the minimum as a string, while the element is enabled,
 * and nothing while it is disabled.
 */
package com.belveria.data.filters;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import com.fenvelin.libs.sityapi.filtering.FilterCriteria;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the objects rated at least a minimum (type id 6).
 */
public class FilterCriteriaElementRating extends FilterCriteriaElement {

    public static final String FIELD = "rating";

    private float mMinRating;

    public FilterCriteriaElementRating(float minRating) {
        mMinRating = minRating;
    }

    protected FilterCriteriaElementRating(Parcel in) {
        super(in);
        // Read after the superclass part, matching the order of writeToParcel.
        mMinRating = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mMinRating);
    }

    @Override
    public int describeContents() {
        return 6;
    }

    @Override
    public String getName() {
        return "Rating";
    }

    @Override
    public View buildFilterView(Context context) {
        return FilterViews.buildCheckBox(context, this);
    }

    @Override
    public List<FilterCriteria> toFilterCriterias() {
        if (!isEnabled()) return Collections.emptyList();
        // The float is turned into text by String.valueOf: 3.5f gives "3.5", and 4f gives "4.0".
        return Collections.singletonList(new FilterCriteria(FIELD, FilterCriteria.OPERATOR_MIN, String.valueOf(mMinRating)));
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the exact same class, the same enabled flag and the same minimum.
        return o != null && o.getClass() == getClass() && isEnabled() == ((FilterCriteriaElement) o).isEnabled()
                && mMinRating == ((FilterCriteriaElementRating) o).mMinRating;
    }

    @Override
    public int hashCode() {
        // Hashes the float's bit pattern; for example, 1.0f gives 1065353216.
        return Float.floatToIntBits(mMinRating);
    }
}
