package com.fenvelin.libs.util;

import java.text.Normalizer;

/**
 * String helpers.
 */
public class StringUtils {

    public static String nullToBlank(String s) {
        return s == null ? "" : s;
    }

    /** First letter upper-cased ("fr" gives "Fr"). */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /** The string without its accents ("Liège" gives "Liege"). */
    public static String removeDiacritics(String s) {
        if (s == null) return null;
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** At most maxLength characters of s. */
    public static String limitStringLength(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) return s;
        return s.substring(0, maxLength);
    }
}
