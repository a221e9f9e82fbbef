package com.fenvelin.belveria.helper;

import java.util.Locale;

/**
 * Picks, among the translations of a text, the one of the device language; English, then French,
 * then any translation when that one is missing.
 */
public class GLSTLocaleHelper {

    public static String translate(String fr, String en, String nl, String de, String es, String it) {
        String language = Locale.getDefault().getLanguage();
        String text = null;
        if (language.equals("fr")) text = fr;
        else if (language.equals("en")) text = en;
        else if (language.equals("nl")) text = nl;
        else if (language.equals("de")) text = de;
        else if (language.equals("es")) text = es;
        else if (language.equals("it")) text = it;
        for (String fallback : new String[]{en, fr, nl, de, es, it}) {
            if (text != null && !text.isEmpty()) break;
            text = fallback;
        }
        return text;
    }
}
