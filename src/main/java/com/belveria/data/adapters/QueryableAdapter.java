package com.belveria.data.adapters;

import java.util.ArrayList;

/**
 * An adapter whose items are the results of a query.
 */
public interface QueryableAdapter {
    ArrayList getItems();
}
