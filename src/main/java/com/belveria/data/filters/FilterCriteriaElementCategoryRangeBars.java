package com.belveria.data.filters;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * The category filter in its range-bars form (type id 7): the same criteria.
 */
public class FilterCriteriaElementCategoryRangeBars extends FilterCriteriaElementCategory {

    public FilterCriteriaElementCategoryRangeBars(ArrayList<Integer> categoryIds) {
        super(categoryIds);
    }

    protected FilterCriteriaElementCategoryRangeBars(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 7;
    }
}
