package com.belveria.data.adapters;

import java.util.List;

/**
 * An adapter that shows only the items matching a typed text.
 */
public interface FilterCapableAdapter<T> {
    void applyFilter(String filter);

    List<T> getFilteredElements();
}
