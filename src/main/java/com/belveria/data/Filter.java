package com.belveria.data;

import com.belveria.data.api.FilterInfo;
import com.belveria.data.filters.FilterCriteriaElement;

import java.util.ArrayList;

/**
 * The filter a user set on a list: its criteria elements, each enabled or not.
 */
public class Filter {

    private final ArrayList<FilterCriteriaElement> mElements = new ArrayList<>();

    public ArrayList<FilterCriteriaElement> getElements() {
        return mElements;
    }

    public void addElement(FilterCriteriaElement element) {
        mElements.add(element);
    }

    /**
     * @return the query filter of the enabled elements
     */
    public FilterInfo buildForQueryFilter() {
        ArrayList<FilterCriteriaElement> enabled = new ArrayList<>();
        for (FilterCriteriaElement element : mElements) {
            if (element.isEnabled()) enabled.add(element);
        }
        FilterInfo info = new FilterInfo();
        info.setCriterias(enabled);
        return info;
    }
}
