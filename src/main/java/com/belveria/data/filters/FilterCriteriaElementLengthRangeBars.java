package com.belveria.data.filters;

import android.os.Parcel;

/**
 * The length filter in its range-bars form (type id 8): the same criteria.
 */
public class FilterCriteriaElementLengthRangeBars extends FilterCriteriaElementLength {

    public FilterCriteriaElementLengthRangeBars(int minLength, int maxLength) {
        super(minLength, maxLength);
    }

    protected FilterCriteriaElementLengthRangeBars(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 8;
    }
}
