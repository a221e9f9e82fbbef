package com.belveria.data.measure;

import com.fenvelin.libs.app.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The measures the user wants to see, in order, and the units to show them in. Kept in the
 * preferences "app.display.measures" (identifiers joined by commas) and "app.display.units"
 * ("metric" or "imperial").
 */
public class MeasurePreferences {

    public static final String PREF_MEASURES = "app.display.measures";
    public static final String PREF_UNITS = "app.display.units";

    public static final String MEASURE_DISTANCE = "distance";
    public static final String MEASURE_DURATION = "duration";
    public static final String MEASURE_SPEED = "speed";
    public static final String MEASURE_AVERAGE_SPEED = "averageSpeed";
    public static final String MEASURE_ALTITUDE = "altitude";
    public static final String MEASURE_ASCENT = "ascent";
    public static final String MEASURE_DESCENT = "descent";

    public static final String UNITS_METRIC = "metric";
    public static final String UNITS_IMPERIAL = "imperial";

    private static final String DEFAULT_MEASURES = MEASURE_DISTANCE + "," + MEASURE_DURATION + "," + MEASURE_SPEED + ","
            + MEASURE_AVERAGE_SPEED + "," + MEASURE_ALTITUDE + "," + MEASURE_ASCENT;

    private final List<String> mMeasures;
    private final String mUnits;

    public MeasurePreferences(List<String> measures, String units) {
        mMeasures = measures;
        mUnits = units;
    }

    public static MeasurePreferences fromPreferences() {
        String measures = App.getPreferences().getString(PREF_MEASURES, DEFAULT_MEASURES);
        return new MeasurePreferences(new ArrayList<>(Arrays.asList(measures.split(","))),
                App.getPreferences().getString(PREF_UNITS, UNITS_METRIC));
    }

    /**
     * @return the measure identifiers, in display order
     */
    public List<String> getMeasures() {
        return mMeasures;
    }

    /**
     * @return UNITS_METRIC or UNITS_IMPERIAL
     */
    public String getUnits() {
        return mUnits;
    }

    public boolean isImperial() {
        return UNITS_IMPERIAL.equals(mUnits);
    }
}
