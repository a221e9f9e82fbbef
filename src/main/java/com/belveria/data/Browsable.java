package com.belveria.data;

import android.os.Parcelable;

/**
 * Marker interface for objects that can be browsed.
 *
 */
public interface Browsable extends Parcelable {
}
