/*
 * Turns a list of criteria names into one IN criterion on the "criteria" field, but only while the
 * element is enabled and the list is non-empty. The same list travels through a Parcel and drives
 * equality and hashing.
 */
package com.belveria.data.filters;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import com.fenvelin.libs.sityapi.filtering.FilterCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the objects that meet one of the named criteria (type id 2).
 */
public class FilterCriteriaElementCriterias extends FilterCriteriaElement {

    public static final String FIELD = "criteria";

    /**
     * The initializer supplies the list that readStringList fills in the Parcel constructor; the
     * public constructor replaces it with a copy.
     */
    private ArrayList<String> mCriterias = new ArrayList<>();

    public FilterCriteriaElementCriterias(ArrayList<String> criterias) {
        mCriterias = new ArrayList<>(criterias);
    }

    protected FilterCriteriaElementCriterias(Parcel in) {
        super(in);
        // Read after the superclass part, matching the order of writeToParcel.
        in.readStringList(mCriterias);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(mCriterias);
    }

    @Override
    public int describeContents() {
        return 2;
    }

    @Override
    public String getName() {
        return "Criteria";
    }

    @Override
    public View buildFilterView(Context context) {
        return FilterViews.buildCheckBox(context, this);
    }

    @Override
    public List<FilterCriteria> toFilterCriterias() {
        if (!isEnabled() || mCriterias.isEmpty()) return Collections.emptyList();
        // The element's list is handed over as the values: ["a", "b"] gives criteria IN ["a",
        // "b"].
        return Collections.singletonList(new FilterCriteria(FIELD, FilterCriteria.OPERATOR_IN, mCriterias));
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the exact same class, the same enabled flag and equal lists in the same
        // order.
        return o != null && o.getClass() == getClass() && isEnabled() == ((FilterCriteriaElement) o).isEnabled()
                && mCriterias.equals(((FilterCriteriaElementCriterias) o).mCriterias);
    }

    @Override
    public int hashCode() {
        // Hashing only the list is consistent with equals, which compares it too.
        return mCriterias.hashCode();
    }
}
