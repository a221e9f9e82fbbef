package com.belveria.data.measure;

/**
 * One measure (distance, duration, speed ...) ready to be shown, under its identifier.
 */
public abstract class ObjectDisplay {

    private final String mIdentifier;
    private final String mTitle;

    protected ObjectDisplay(String identifier, String title) {
        mIdentifier = identifier;
        mTitle = title;
    }

    /**
     * @return one of MeasurePreferences' MEASURE_ identifiers
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public abstract DisplayType getType();
}
