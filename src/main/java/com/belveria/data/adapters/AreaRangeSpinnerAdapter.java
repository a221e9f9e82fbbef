package com.belveria.data.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belveria.R;
import com.belveria.data.AreaRange;

import java.util.ArrayList;

/**
 * The area presets of a map area download, then a "custom" row for an area framed by hand.
 */
public class AreaRangeSpinnerAdapter extends ArrayAdapter<String> {

    private final int mCustomIndex;

    public AreaRangeSpinnerAdapter(Context context, ArrayList<AreaRange> ranges) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (AreaRange range : ranges) add(context.getString(R.string.word_area_range, range.getSideKm()));
        add(context.getString(R.string.word_custom));
        mCustomIndex = ranges.size();
    }

    /** @return the position of the "custom" row */
    public int getCustomIndex() {
        return mCustomIndex;
    }
}
