/*
 * Declares the author of a catalog entry: numeric id, name and icon URL.
 */
package com.belveria.data;

import android.os.Parcelable;

public interface CatalogObjectOwner extends Parcelable, Browsable {
	public int getID();
	public String getName();
	public String getIconUrl();
}
