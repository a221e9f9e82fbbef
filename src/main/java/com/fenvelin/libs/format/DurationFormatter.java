/*
 * Splits a count of seconds into hours, minutes and seconds and prints them as a clock, in words
 * or compactly. An unknown style falls back to words.
 */
package com.fenvelin.libs.format;

import java.util.Locale;

/**
 * Formats a duration given in seconds, in one of three styles.
 */
public class DurationFormatter {

    /** "1:30:05". */
    public static final int STYLE_CLOCK = 1;
    /** "1 h 30 min", "45 min". */
    public static final int STYLE_WORDS = 2;
    /** "1h30", "45min". */
    public static final int STYLE_COMPACT = 3;

    private final int mStyle;
    private final Locale mLocale;

    public DurationFormatter(int style, Locale locale) {
        mStyle = style;
        mLocale = locale;
    }

    public String format(long seconds) {
        long hours = seconds / 3600;
        // For example, 5405 s gives 1 h, 30 min and 5 s, printed "1:30:05", "1 h 30 min" or
        // "1h30".
        long minutes = (seconds % 3600) / 60;
        switch (mStyle) {
            case STYLE_CLOCK:
                return String.format(mLocale, "%d:%02d:%02d", hours, minutes, seconds % 60);
            case STYLE_COMPACT:
                if (hours == 0) return String.format(mLocale, "%dmin", minutes);
                return String.format(mLocale, "%dh%02d", hours, minutes);
            default:
                // Seconds are dropped outside the clock style, so 119 s reads "1 min". Minutes
                // after hours are zero-padded, so 3660 s gives "1 h 01 min".
                if (hours == 0) return String.format(mLocale, "%d min", minutes);
                if (minutes == 0) return String.format(mLocale, "%d h", hours);
                return String.format(mLocale, "%d h %02d min", hours, minutes);
        }
    }
}
