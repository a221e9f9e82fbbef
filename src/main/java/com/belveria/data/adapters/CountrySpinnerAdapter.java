package com.belveria.data.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The languages the platform's texts come in, one row each, named in the device's language; the
 * device's own language first when the platform has it.
 */
public class CountrySpinnerAdapter extends ArrayAdapter<String> {

    /** The languages, in the order of the rows. */
    public static final Locale[] LOCALES;

    static {
        ArrayList<Locale> locales = new ArrayList<>();
        for (String language : new String[]{"en", "fr", "nl", "de", "es", "it"}) {
            locales.add(new Locale(language));
        }
        for (int i = 0; i < locales.size(); i++) {
            if (locales.get(i).getLanguage().equals(Locale.getDefault().getLanguage())) locales.add(0, locales.remove(i));
        }
        LOCALES = locales.toArray(new Locale[0]);
    }

    public CountrySpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        for (Locale locale : LOCALES) {
            add(locale.getDisplayLanguage());
        }
    }
}
