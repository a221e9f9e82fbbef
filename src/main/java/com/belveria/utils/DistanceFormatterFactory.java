package com.belveria.utils;

import com.belveria.data.measure.MeasurePreferences;
import com.fenvelin.libs.format.DistanceFormatter;

import java.util.Locale;

/**
 * Gives a new distance formatter of a style, in the units the user chose.
 */
public class DistanceFormatterFactory {

    /**
     * @param style one of DistanceFormatter's STYLE_ constants
     */
    public static DistanceFormatter getDistanceFormatter(int style) {
        DistanceFormatter formatter = new DistanceFormatter(style, Locale.getDefault());
        if (MeasurePreferences.fromPreferences().isImperial()) {
            formatter.setUnit(DistanceFormatter.UNIT_IMPERIAL);
        }
        return formatter;
    }
}
