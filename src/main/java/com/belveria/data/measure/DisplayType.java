package com.belveria.data.measure;

/**
 * Forms a measure can be displayed in.
 */
public enum DisplayType {
    TextDisplay
}
