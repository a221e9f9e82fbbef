/*
 * Turns a list of category ids into one IN criterion on the "categories" field, but only while the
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
 * Keeps the objects of one of the given categories (type id 1).
 */
public class FilterCriteriaElementCategory extends FilterCriteriaElement {

    public static final String FIELD = "categories";

    /**
     * The initializer supplies the list that the Parcel constructor fills with readList; the
     * public constructor replaces it with a copy of the caller's list.
     */
    private ArrayList<Integer> mCategoryIds = new ArrayList<>();

    public FilterCriteriaElementCategory(ArrayList<Integer> categoryIds) {
        mCategoryIds = new ArrayList<>(categoryIds);
    }

    protected FilterCriteriaElementCategory(Parcel in) {
        super(in);
        // Read after the superclass part, in the same order writeToParcel writes them.
        in.readList(mCategoryIds, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(mCategoryIds);
    }

    @Override
    public int describeContents() {
        // Type id 1; the range-bars subclass returns 7 instead.
        return 1;
    }

    public ArrayList<Integer> getCategoryIds() {
        // Returns the field itself, so changes made through it change the criteria this element
        // produces.
        return mCategoryIds;
    }

    @Override
    public String getName() {
        return "Categories";
    }

    @Override
    public View buildFilterView(Context context) {
        return FilterViews.buildCheckBox(context, this);
    }

    @Override
    public List<FilterCriteria> toFilterCriterias() {
        // A disabled element or an empty list gives no criterion at all, rather than an empty IN.
        if (!isEnabled() || mCategoryIds.isEmpty()) return Collections.emptyList();
        ArrayList<String> values = new ArrayList<>();
        // The ids become strings: [3, 12] gives one criterion categories IN ["3", "12"].
        for (Integer id : mCategoryIds) values.add(String.valueOf(id));
        return Collections.singletonList(new FilterCriteria(FIELD, FilterCriteria.OPERATOR_IN, values));
    }

    @Override
    public boolean equals(Object o) {
        // The exact class check keeps a range-bars element from being equal to a plain one with
        // the same ids.
        return o != null && o.getClass() == getClass() && isEnabled() == ((FilterCriteriaElement) o).isEnabled()
                && mCategoryIds.equals(((FilterCriteriaElementCategory) o).mCategoryIds);
    }

    @Override
    public int hashCode() {
        // Hashing only the ids is consistent with equals, which compares them too.
        return mCategoryIds.hashCode();
    }
}
