package com.fenvelin.libs.format;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a distance given in metres, in metric or imperial units, in one of five styles.
 */
public class DistanceFormatter {

    /** Always in metres (feet). */
    public static final int STYLE_SHORT_UNIT = 1;
    /** Metres under 1 km, then km with one decimal under 100 km (feet under 0.1 mile, then miles). */
    public static final int STYLE_AUTO = 2;
    /** Always km (miles) with two decimals. */
    public static final int STYLE_LONG_UNIT = 3;
    /** An altitude or a climb: metres (feet), never switched to the long unit. */
    public static final int STYLE_ELEVATION = 4;
    /** Metres under 1 km, then km with two decimals (feet under 0.1 mile, then miles). */
    public static final int STYLE_PRECISE = 5;

    public static final int UNIT_METRIC = 10;
    public static final int UNIT_IMPERIAL = 11;

    private static final double METERS_PER_MILE = 1609.344;
    private static final double METERS_PER_FOOT = 0.3048;

    private final int mStyle;
    private final Locale mLocale;
    private int mUnit = UNIT_METRIC;
    private boolean mUnitDisplay = true;

    public DistanceFormatter(int style, Locale locale) {
        mStyle = style;
        mLocale = locale;
    }

    /**
     * @param unit UNIT_METRIC or UNIT_IMPERIAL
     */
    public void setUnit(int unit) {
        mUnit = unit;
    }

    /**
     * @param display false leaves the unit out of the text
     */
    public void setUnitDisplay(boolean display) {
        mUnitDisplay = display;
    }

    public String format(long meters) {
        boolean imperial = mUnit == UNIT_IMPERIAL;
        double longUnits = imperial ? meters / METERS_PER_MILE : meters / 1000.0;
        double shortUnits = imperial ? meters / METERS_PER_FOOT : meters;
        boolean useLong;
        int decimals;
        switch (mStyle) {
            case STYLE_SHORT_UNIT:
            case STYLE_ELEVATION:
                useLong = false;
                decimals = 0;
                break;
            case STYLE_LONG_UNIT:
                useLong = true;
                decimals = 2;
                break;
            case STYLE_PRECISE:
                useLong = Math.abs(longUnits) >= (imperial ? 0.1 : 1);
                decimals = 2;
                break;
            default:
                useLong = Math.abs(longUnits) >= (imperial ? 0.1 : 1);
                decimals = Math.abs(longUnits) >= 100 ? 0 : 1;
                break;
        }
        NumberFormat nf = NumberFormat.getNumberInstance(mLocale);
        nf.setGroupingUsed(false);
        String text;
        String unit;
        if (useLong) {
            nf.setMinimumFractionDigits(decimals);
            nf.setMaximumFractionDigits(decimals);
            text = nf.format(longUnits);
            unit = imperial ? "mi" : "km";
        } else {
            nf.setMaximumFractionDigits(0);
            text = nf.format(Math.round(shortUnits));
            unit = imperial ? "ft" : "m";
        }
        return mUnitDisplay ? text + " " + unit : text;
    }
}
