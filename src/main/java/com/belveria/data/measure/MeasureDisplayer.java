/*
 * Turns the measures the user picked in MeasurePreferences into TextDisplay objects for one
 * Record. getDisplays walks the identifiers in order, and buildDisplay reads each value from the
 * record or its last GPS location. It then formats the value and splits it into a number and a
 * unit, with speed units following the metric or imperial preference.
 */
package com.belveria.data.measure;

import com.belveria.R;
import com.belveria.data.Record;
import com.belveria.utils.DistanceFormatterFactory;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.format.DistanceFormatter;
import com.fenvelin.libs.format.DurationFormatter;
import com.fenvelin.libs.recorder.GPSLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The measures of a record that the user chose, as displays in their order.
 */
public class MeasureDisplayer {

    /**
     * Kilometres in one mile; speed() divides km/h by it, so 16.09344 km/h shows as 10.0 mph.
     */
    private static final double KMH_PER_MPH = 1.609344;

    private final Record mRecord;
    private final MeasurePreferences mPreferences;

    public MeasureDisplayer(Record record, MeasurePreferences preferences) {
        mRecord = record;
        mPreferences = preferences;
    }

    public List<ObjectDisplay> getDisplays() {
        List<ObjectDisplay> displays = new ArrayList<>();
        // One display per identifier, in preference order; a repeated identifier gives a repeated
        // display.
        for (String identifier : mPreferences.getMeasures()) {
            displays.add(buildDisplay(identifier, DisplayType.TextDisplay));
        }
        return displays;
    }

    /** The display of one measure; an unknown identifier shows "-". */
    public ObjectDisplay buildDisplay(String identifier, DisplayType type) {
        // Read once up front; while it is null, speed and altitude show 0.
        GPSLocation last = mRecord.getLastLocation();
        switch (identifier) {
            case MeasurePreferences.MEASURE_DISTANCE:
                return distance(identifier, R.string.measure_distance, mRecord.getDistance(), DistanceFormatter.STYLE_AUTO);
            case MeasurePreferences.MEASURE_DURATION:
                // The duration is divided by 1000 before clock-style formatting and gets an empty
                // unit.
                return new TextDisplay(identifier, App.getGlobalResources().getString(R.string.measure_duration),
                        new DurationFormatter(DurationFormatter.STYLE_CLOCK, Locale.getDefault()).format(mRecord.getDuration() / 1000), "");
            case MeasurePreferences.MEASURE_SPEED:
                // The last fix's speed times 3.6, so 2.5 becomes 9.0 before speed() formats it.
                return speed(identifier, R.string.measure_speed, last != null ? last.getSpeed() * 3.6 : 0);
            case MeasurePreferences.MEASURE_AVERAGE_SPEED:
                return speed(identifier, R.string.measure_average_speed, mRecord.getAverageSpeed());
            case MeasurePreferences.MEASURE_ALTITUDE:
                return distance(identifier, R.string.measure_altitude, last != null ? last.getElevation() : 0, DistanceFormatter.STYLE_ELEVATION);
            case MeasurePreferences.MEASURE_ASCENT:
                return distance(identifier, R.string.measure_ascent, mRecord.getAscent(), DistanceFormatter.STYLE_ELEVATION);
            case MeasurePreferences.MEASURE_DESCENT:
                return distance(identifier, R.string.measure_descent, mRecord.getDescent(), DistanceFormatter.STYLE_ELEVATION);
            default:
                return new TextDisplay(identifier, identifier, "-", "");
        }
    }

    private TextDisplay distance(String identifier, int title, double meters, int style) {
        DistanceFormatter f = DistanceFormatterFactory.getDistanceFormatter(style);
        // Formats twice, with and without the unit, both rounded to whole metres; the unit is what
        // full holds past value's length, trimmed, so "1.2 km" minus "1.2" leaves "km".
        String full = f.format(Math.round(meters));
        f.setUnitDisplay(false);
        String value = f.format(Math.round(meters));
        return new TextDisplay(identifier, App.getGlobalResources().getString(title), value, full.substring(value.length()).trim());
    }

    private TextDisplay speed(String identifier, int title, double kmh) {
        boolean imperial = mPreferences.isImperial();
        return new TextDisplay(identifier, App.getGlobalResources().getString(title),
                String.format(Locale.getDefault(), "%.1f", imperial ? kmh / KMH_PER_MPH : kmh), imperial ? "mph" : "km/h");
    }
}
