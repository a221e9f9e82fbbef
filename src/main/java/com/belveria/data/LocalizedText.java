package com.belveria.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;

/**
 * A text in several languages, keyed by language code ("fr", "en" ...).
 */
public class LocalizedText implements Parcelable {

    private HashMap<String, String> mTexts = new HashMap<>();

    public LocalizedText() {
    }

    protected LocalizedText(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            mTexts.put(in.readString(), in.readString());
        }
    }

    /**
     * @return the text in the given language, or null
     */
    public String get(String lang) {
        return mTexts.get(lang);
    }

    /**
     * Sets the text in the given language; null removes it.
     */
    public void set(String lang, String value) {
        if (value == null) mTexts.remove(lang);
        else mTexts.put(lang, value);
    }

    /**
     * @return the text in the device's language, else in English, else any, else null
     */
    public String getDefault() {
        String text = mTexts.get(Locale.getDefault().getLanguage());
        if (text == null) text = mTexts.get("en");
        if (text == null && !mTexts.isEmpty()) text = mTexts.values().iterator().next();
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTexts.size());
        for (String lang : mTexts.keySet()) {
            dest.writeString(lang);
            dest.writeString(mTexts.get(lang));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalizedText> CREATOR = new Creator<LocalizedText>() {
        @Override
        public LocalizedText createFromParcel(Parcel in) {
            return new LocalizedText(in);
        }

        @Override
        public LocalizedText[] newArray(int size) {
            return new LocalizedText[size];
        }
    };
}
