/*
 * Holds a measure's formatted value and its unit text, next to the identifier and title kept by
 * ObjectDisplay.
 */
package com.belveria.data.measure;

/**
 * A measure shown as a value and its unit.
 */
public class TextDisplay extends ObjectDisplay {

    private final String mValue;
    private final String mUnit;

    public TextDisplay(String identifier, String title, String value, String unit) {
        super(identifier, title);
        mValue = value;
        mUnit = unit;
    }

    public String getValue() {
        return mValue;
    }

    public String getUnit() {
        return mUnit;
    }

    /**
     * Lets readers branch on the type before casting to reach the value and unit.
     */
    @Override
    public DisplayType getType() {
        return DisplayType.TextDisplay;
    }
}
