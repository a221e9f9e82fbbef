package com.fenvelin.belveria.helper;

import java.util.Locale;

/**
 * Picks the text of the device's language among the translations the server gives.
 */
public class GLSTLocaleHelper {

    /** The text in the device's language, else English, else French. */
    public static String translate(String fr, String en, String nl, String de, String es, String it) {
        String text;
        switch (Locale.getDefault().getLanguage()) {
            case "fr": text = fr; break;
            case "nl": text = nl; break;
            case "de": text = de; break;
            case "es": text = es; break;
            case "it": text = it; break;
            default: text = en; break;
        }
        if (text == null || text.isEmpty()) text = en;
        if (text == null || text.isEmpty()) text = fr;
        return text;
    }
}
