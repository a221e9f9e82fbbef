package com.belveria.data.filters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.fenvelin.libs.sityapi.filtering.FilterCriteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the base class for Filtering criterias.
 * <p>It provides a list of useful static methods for comparison and construction</p>
 */
public abstract class FilterCriteriaElement implements Parcelable, Serializable {
    private boolean mEnabled;

    /**
     * Set if this element is enabled/disabled
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Is this element enabled/disabled
     * @return True if the element is enabled
     */
    public boolean isEnabled() {
        // A mandatory element reports enabled whatever mEnabled holds.
        if (mMandatory) return true;
        else return mEnabled;
    }

    /**
     * Returns the name of the element
     * @return
     */
    public abstract String getName();

    /**
     * Gets the mandatory property of FilterCriteria.
     * <p>An element who is mandatory cannot be disabled
     *
     * @return
     */
    public boolean isMandatory() {
        return mMandatory;
    }
    protected boolean mMandatory;

    /**
     * Builds a view associated with this element filter criteria.
     * <p>You have to specify a context
     *
     * @param context The context to run this function on
     * @return The view containing information for filtering with this element
     */
    public abstract View buildFilterView(Context context);


    /**
     * True if any non-mandatory criteria element is enabled
     * @return
     */
    public static boolean isFilteringEnabled(ArrayList<FilterCriteriaElement> filterCriteriaElements) {
        for (FilterCriteriaElement element : filterCriteriaElements) {
            // Mandatory elements are skipped, since they are always enabled and would make every
            // list count as filtering.
            if (element.isEnabled() && !element.isMandatory()) return true;
        }
        return false;
    }

    /**
     * Compares two FilterCriteriaElement lists and checks if they're equals.
     * <p>2 lists are equals if their content are the same and in the same order</p>
     *
     * @param list1
     * @param list2
     * @return
     */
    public static boolean compareFilters(ArrayList<FilterCriteriaElement> list1, ArrayList<FilterCriteriaElement> list2) {
        // Two null lists are equal; when exactly one list is null, the lists are unequal.
        // Comparison is order-sensitive and uses each element's equals.
        if (list1 == null && list2 == null) return true;
        if (list1 != null && list2 == null) return false;
        if (list2 != null && list1 == null) return false;
        if (list1.size() != list2.size()) return false;
        for (int i=0; i<list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) return false;
        }
        return true;
    }

    /**
     * Gets the filter criterias that matches this element.
     *
     * @return
     */
    public abstract List<FilterCriteria> toFilterCriterias();


    /**
     * Reads in the same order writeToParcel writes: type id, enabled, mandatory.
     */
    protected FilterCriteriaElement(Parcel in) {
        // type id
        in.readInt();
        // Any value other than 1 reads as false.
        mEnabled = in.readInt() == 1;
        mMandatory = in.readInt() == 1;
    }

    public FilterCriteriaElement() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // describeContents serves as the type id. Each subclass must return the id its case in
        // CREATOR expects.
        dest.writeInt(describeContents());
        dest.writeInt((mEnabled) ? 1 : 0);
        dest.writeInt((mMandatory) ? 1 : 0);
    }

    public static final Parcelable.Creator<FilterCriteriaElement> CREATOR = new Parcelable.Creator<FilterCriteriaElement>() {
        public FilterCriteriaElement createFromParcel(Parcel in) {
            // The type id chooses the subclass; an unknown id yields null. The subclass
            // constructor reads the header again, so the parcel is rewound to it.
            int start = in.dataPosition();
            int paramTypeId = in.readInt();
            in.setDataPosition(start);
            switch (paramTypeId) {
                case 1:
                    return new FilterCriteriaElementCategory(in);
                case 4:
                    return new FilterCriteriaElementLength(in);
                case 5:
                    return new FilterCriteriaElementProximity(in);
                case 2:
                    return new FilterCriteriaElementCriterias(in);
                case 6:
                    return new FilterCriteriaElementRating(in);
                case 7:
                    return new FilterCriteriaElementCategoryRangeBars(in);
                case 8:
                    return new FilterCriteriaElementLengthRangeBars(in);
            }
            return null;
        }

        public FilterCriteriaElement[] newArray(int size) {
            return new FilterCriteriaElement[size];
        }
    };
}
