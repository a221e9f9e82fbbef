package com.belveria.data.adapters;

import java.util.ArrayList;

/**
 * An adapter that receives its items page after page.
 */
public interface PaginableAdapter {
    void addItems(ArrayList items);
}
